package cn.com.pelrovio.projectk.util;

import android.content.Context;

import cn.com.pelrovio.projectk.act.email.EmailAddress_Bean;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/** The app's local database (xUtils.db): the saved outside e-mail addresses. */
public class DbUtil {
	public static DbUtils getDb(Context context) {
		return DbUtils.create(context);
	}

	/** Forgets the saved outside e-mail contacts (on logout). */
	public static void deletePersonsTable(Context context) throws DbException {
		getDb(context).deleteAll(EmailAddress_Bean.class);
	}

	public static void saveEmailAdress(Context context, EmailAddress_Bean bean) throws DbException {
		getDb(context).saveOrUpdate(bean);
	}
}
