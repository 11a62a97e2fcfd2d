// Stand-in for xUtils 2's DbUtils (not served by any registry): stores beans in SQLite through
// android.database.sqlite, one table per bean class (named after the class), one column per
// plain field (static and transient fields and unsupported types are left out), keyed by a field
// named id or _id (an int/long key is auto-incremented: 0 means "not stored yet").
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private final Context appContext;
	private final SQLiteDatabase db;
	private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	private DbUtils(Context appContext, String dbName) {
		this.appContext = appContext;
		this.db = appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		Context app = context.getApplicationContext();
		DbUtils d = INSTANCES.get(dbName);
		if (d == null || d.appContext != app || !d.db.isOpen()) {
			d = new DbUtils(app, dbName);
			INSTANCES.put(dbName, d);
		}
		return d;
	}

	public void saveOrUpdate(Object entity) throws DbException {
		try {
			TableInfo t = table(entity.getClass(), true);
			ContentValues cv = t.values(entity);
			Object idValue = t.id == null ? null : t.id.get(entity);
			if (t.autoId && (idValue == null || ((Number) idValue).longValue() == 0)) {
				cv.remove('"' + t.idColumn + '"');
				long rowId = db.insertOrThrow('"' + t.name + '"', null, cv);
				Class<?> type = t.id.getType();
				t.id.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
			} else {
				db.insertWithOnConflict('"' + t.name + '"', null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) return;
		db.beginTransaction();
		try {
			for (Object e : entities) saveOrUpdate(e);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** All rows of the bean's table, or null when the table was never created. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		try {
			TableInfo t = table(entityType, false);
			if (!tableExists(t)) return null;
			Cursor c = db.rawQuery("SELECT * FROM \"" + t.name + "\"", null);
			List<T> list = new ArrayList<T>();
			try {
				while (c.moveToNext()) list.add(t.read(c, entityType));
			} finally {
				c.close();
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			TableInfo t = table(entityType, false);
			if (tableExists(t)) db.delete("\"" + t.name + "\"", null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(TableInfo t) {
		Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { t.name });
		try {
			return c.moveToNext();
		} finally {
			c.close();
		}
	}

	private synchronized TableInfo table(Class<?> type, boolean create) {
		TableInfo t = tables.get(type);
		if (t == null) {
			t = new TableInfo(type);
			tables.put(type, t);
		}
		if (create && !t.created) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
			boolean first = true;
			for (Map.Entry<String, Field> col : t.columns.entrySet()) {
				if (!first) sql.append(", ");
				first = false;
				sql.append('"').append(col.getKey()).append("\" ").append(sqlType(col.getValue().getType()));
				if (col.getValue() == t.id) sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			db.execSQL(sql.append(')').toString());
			t.created = true;
		}
		return t;
	}

	private static String sqlType(Class<?> c) {
		if (c == float.class || c == Float.class || c == double.class || c == Double.class) return "REAL";
		if (c == String.class || c == char.class || c == Character.class) return "TEXT";
		if (c == byte[].class) return "BLOB";
		if (c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Boolean.class || c == Date.class)
			return "INTEGER";
		return null;
	}

	private static final class TableInfo {
		final String name;
		final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();
		Field id;
		String idColumn;
		boolean autoId;
		boolean created;

		TableInfo(Class<?> type) {
			// Table and column names come only from the class and field names here; the library's
			// annotations such as @Table, @Column and @Id are not read.
			name = type.getName().replace('.', '_');
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null)
						continue;
					f.setAccessible(true);
					String col = f.getName();
					if (columns.containsKey(col)) continue;
					columns.put(col, f);
					if (id == null && (col.equals("id") || col.equals("_id"))) {
						id = f;
						idColumn = col;
					}
				}
			}
			if (id != null) {
				Class<?> it = id.getType();
				autoId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
			}
		}

		ContentValues values(Object entity) throws IllegalAccessException {
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, Field> col : columns.entrySet()) {
				Object v = col.getValue().get(entity);
				String k = '"' + col.getKey() + '"';
				if (v == null) cv.putNull(k);
				else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
				else if (v instanceof Date) cv.put(k, ((Date) v).getTime());
				else if (v instanceof byte[]) cv.put(k, (byte[]) v);
				else if (v instanceof Double || v instanceof Float) cv.put(k, ((Number) v).doubleValue());
				else if (v instanceof Number) cv.put(k, ((Number) v).longValue());
				else cv.put(k, v.toString());
			}
			return cv;
		}

		<T> T read(Cursor c, Class<T> type) throws Exception {
			java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			T obj = ctor.newInstance();
			for (Map.Entry<String, Field> col : columns.entrySet()) {
				int i = c.getColumnIndex(col.getKey());
				if (i < 0 || c.isNull(i)) continue;
				Field f = col.getValue();
				Class<?> ft = f.getType();
				Object v;
				if (ft == String.class) v = c.getString(i);
				else if (ft == int.class || ft == Integer.class) v = c.getInt(i);
				else if (ft == long.class || ft == Long.class) v = c.getLong(i);
				else if (ft == short.class || ft == Short.class) v = c.getShort(i);
				else if (ft == byte.class || ft == Byte.class) v = (byte) c.getInt(i);
				else if (ft == boolean.class || ft == Boolean.class) v = c.getInt(i) != 0;
				else if (ft == float.class || ft == Float.class) v = c.getFloat(i);
				else if (ft == double.class || ft == Double.class) v = c.getDouble(i);
				else if (ft == char.class || ft == Character.class) v = c.getString(i).charAt(0);
				else if (ft == Date.class) v = new Date(c.getLong(i));
				else if (ft == byte[].class) v = c.getBlob(i);
				else continue;
				f.set(obj, v);
			}
			return obj;
		}
	}
}
