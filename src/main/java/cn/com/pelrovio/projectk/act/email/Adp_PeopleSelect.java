/*
 * An ArrayAdapter of EmailAddress_Bean rows, each shown as just its address in a
 * simple_list_item_1 view. remove() is overridden to drop the row from the adapter and also delete
 * it from the database through DbUtil. Any caller that removes an item therefore deletes the saved
 * address as well.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.util.DbUtil;

import com.lidroid.xutils.exception.DbException;

import java.util.List;

/** Rows of saved e-mail addresses in Act_PeopleSelect_New; a row flung away is deleted from the database. */
public class Adp_PeopleSelect extends ArrayAdapter<EmailAddress_Bean> {

    public Adp_PeopleSelect(Context context, List<EmailAddress_Bean> datas) {
        super(context, android.R.layout.simple_list_item_1, datas);
    }

    @Override
    public void remove(EmailAddress_Bean bean) {
        // The row leaves the list first. A database failure is only logged, so the row disappears
        // from the screen even when the delete did not happen.
        super.remove(bean);
        try {
            DbUtil.deleteEmailAddress(getContext(), bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views are reused. The whole simple_list_item_1 view is the TextView itself,
            // which is why the cast below works.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getEmailAddress());
        return convertView;
    }
}
