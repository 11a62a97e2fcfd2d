/*
 * Reads and writes EmailAddress_Bean rows through xUtils DbUtils, getting the handle from getDb on
 * every call. Lookups load the whole table and then filter in memory. deleteEmailAddress rewrites
 * the table without the removed row.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;

import cn.com.pelrovio.projectk.act.email.EmailAddress_Bean;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/** The app's local database (xUtils.db): the saved outside e-mail addresses. */
public class DbUtil {
	public static DbUtils getDb(Context context) {
		return DbUtils.create(context);
	}

	/** Forgets the saved outside e-mail contacts (on logout). */
	public static void deletePersonsTable(Context context) throws DbException {
		getDb(context).deleteAll(EmailAddress_Bean.class);
	}

	/** The saved addresses of one type (empty when none or unreadable). */
	public static List<EmailAddress_Bean> findEmailAddress(Context context, String emailType) {
		List<EmailAddress_Bean> found = new ArrayList<EmailAddress_Bean>();
		try {
			List<EmailAddress_Bean> all = getDb(context).findAll(EmailAddress_Bean.class);
			// When findAll returns null, the loop runs over the still-empty result list and adds
			// nothing.
			for (EmailAddress_Bean b : all == null ? found : all) {
				// Because the comparison starts from emailType, a row with a null getEmailType
				// simply does not match, but a null emailType throws NullPointerException as soon
				// as any row exists.
				if (emailType.equals(b.getEmailType())) found.add(b);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return found;
	}

	public static void deleteEmailAddress(Context context, EmailAddress_Bean bean) throws DbException {
		List<EmailAddress_Bean> all = getDb(context).findAll(EmailAddress_Bean.class);
		if (all == null) return;
		List<EmailAddress_Bean> rest = new ArrayList<EmailAddress_Bean>();
		for (EmailAddress_Bean b : all) {
			// Every row whose id differs from bean's is kept, so all rows sharing that id are
			// dropped.
			if (b.getId() != bean.getId()) rest.add(b);
		}
		// The table is cleared first and the remaining rows are then saved again; if
		// saveOrUpdateAll throws, the DbException propagates after the table has already been
		// emptied.
		getDb(context).deleteAll(EmailAddress_Bean.class);
		getDb(context).saveOrUpdateAll(rest);
	}

	public static void saveEmailAdress(Context context, EmailAddress_Bean bean) throws DbException {
		getDb(context).saveOrUpdate(bean);
	}
}
