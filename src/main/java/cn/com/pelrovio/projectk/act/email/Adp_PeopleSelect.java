package cn.com.pelrovio.projectk.act.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Rows of saved e-mail addresses in Act_PeopleSelect_New. */
public class Adp_PeopleSelect extends BaseAdapter {
    private final Context context;
    private final List<EmailAddress_Bean> datas;

    public Adp_PeopleSelect(Context context, List<EmailAddress_Bean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(datas.get(position).getEmailAddress());
        return convertView;
    }
}
