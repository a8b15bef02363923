// Stand-in for afinal's FinalDb (net.tsz.afinal): maps @Table classes to SQLite tables by reflection of their fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

public class FinalDb {
	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Map<Class<?>, Mapping> mappings = new HashMap<Class<?>, Mapping>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (or creates) the database file dbName in targetDirectory; one instance per file. */
	public static synchronized FinalDb create(Context context, String targetDirectory, String dbName) {
		return open(new File(targetDirectory, dbName));
	}

	/** Opens (or creates) the database dbName in the app's database folder. */
	public static synchronized FinalDb create(Context context, String dbName) {
		File file = context.getDatabasePath(dbName);
		file.getParentFile().mkdirs();
		return open(file);
	}

	private static FinalDb open(File file) {
		String key = file.getAbsolutePath();
		FinalDb fdb = instances.get(key);
		if (fdb == null || !fdb.db.isOpen()) {
			fdb = new FinalDb(SQLiteDatabase.openOrCreateDatabase(file, null));
			instances.put(key, fdb);
		}
		return fdb;
	}

	/** Creates the table of the class if it does not exist yet. */
	public void checkTableExist(Class<?> clazz) {
		mapping(clazz);
	}

	/** Inserts the entity (null fields left out), writes the new id into it and returns the row id, or -1. */
	public long saveBindId(Object entity) {
		Mapping m = mapping(entity.getClass());
		ContentValues values = m.values(entity, !m.autoId);
		long rowId = db.insert(m.table, m.columns.isEmpty() ? null : m.columns.get(0).getName(), values);
		if (rowId != -1 && m.autoId) {
			try {
				if (m.id.getType() == long.class || m.id.getType() == Long.class) {
					m.id.set(entity, rowId);
				} else {
					m.id.set(entity, (int) rowId);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return rowId;
	}

	/** Updates the row with the entity's id from its non-null fields. */
	public void update(Object entity) {
		Mapping m = mapping(entity.getClass());
		Object id = m.get(m.id, entity);
		db.update(m.table, m.values(entity, false), "\"" + m.id.getName() + "\" = ?",
				new String[] { String.valueOf(id) });
	}

	/** Updates the rows matching the given where clause from the entity's non-null fields. */
	public void update(Object entity, String strWhere) {
		Mapping m = mapping(entity.getClass());
		db.update(m.table, m.values(entity, false), strWhere, null);
	}

	/** Returns the rows matching the where clause (never null). */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		Mapping m = mapping(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(m.table, null, strWhere, null, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(m.read(clazz, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private synchronized Mapping mapping(Class<?> clazz) {
		Mapping m = mappings.get(clazz);
		if (m == null) {
			m = new Mapping(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(m.table).append("\" (\"")
					.append(m.id.getName()).append(m.autoId ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" TEXT PRIMARY KEY");
			for (Field f : m.columns) {
				sql.append(", \"").append(f.getName()).append('"');
			}
			db.execSQL(sql.append(')').toString());
			mappings.put(clazz, m);
		}
		return m;
	}

	private static boolean isColumnType(Class<?> t) {
		return (t.isPrimitive() && t != char.class) || t == String.class || t == Integer.class || t == Long.class
				|| t == Short.class || t == Byte.class || t == Double.class || t == Float.class || t == Boolean.class
				|| Date.class.isAssignableFrom(t);
	}

	private static final class Mapping {
		final String table;
		Field id;
		final boolean autoId;
		final List<Field> columns = new ArrayList<Field>();

		Mapping(Class<?> clazz) {
			Table t = clazz.getAnnotation(Table.class);
			table = t != null ? t.name() : clazz.getName().replace('.', '_');
			Field named = null;
			for (Field f : clazz.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()
						|| f.isAnnotationPresent(Transient.class) || !isColumnType(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				if (f.isAnnotationPresent(Id.class)) {
					id = f;
				} else if (named == null && (f.getName().equalsIgnoreCase("id") || f.getName().equals("_id"))) {
					named = f;
				} else {
					columns.add(f);
				}
			}
			if (id == null) {
				id = named;
			} else if (named != null) {
				columns.add(named);
			}
			if (id == null) {
				throw new IllegalStateException(clazz.getName() + " has no @Id field and no field named id");
			}
			Class<?> type = id.getType();
			autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
		}

		Object get(Field f, Object entity) {
			try {
				return f.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		ContentValues values(Object entity, boolean withId) {
			ContentValues cv = new ContentValues();
			if (withId) {
				put(cv, id.getName(), get(id, entity));
			}
			for (Field f : columns) {
				put(cv, f.getName(), get(f, entity));
			}
			return cv;
		}

		private static void put(ContentValues cv, String key, Object v) {
			if (v == null) {
				return;
			}
			if (v instanceof Date) {
				cv.put(key, ((Date) v).getTime());
			} else if (v instanceof Boolean) {
				cv.put(key, (Boolean) v ? 1 : 0);
			} else if (v instanceof Long) {
				cv.put(key, (Long) v);
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(key, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				cv.put(key, ((Number) v).intValue());
			} else {
				cv.put(key, v.toString());
			}
		}

		<T> T read(Class<T> clazz, Cursor c) {
			try {
				java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				T entity = ctor.newInstance();
				set(entity, id, c);
				for (Field f : columns) {
					set(entity, f, c);
				}
				return entity;
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + clazz.getName(), e);
			}
		}

		private static void set(Object entity, Field f, Cursor c) throws IllegalAccessException {
			int i = c.getColumnIndex(f.getName());
			if (i < 0 || c.isNull(i)) {
				return;
			}
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(entity, c.getString(i));
			} else if (t == int.class || t == Integer.class) {
				f.set(entity, c.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(entity, c.getLong(i));
			} else if (t == short.class || t == Short.class) {
				f.set(entity, c.getShort(i));
			} else if (t == byte.class || t == Byte.class) {
				f.set(entity, (byte) c.getShort(i));
			} else if (t == double.class || t == Double.class) {
				f.set(entity, c.getDouble(i));
			} else if (t == float.class || t == Float.class) {
				f.set(entity, c.getFloat(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(entity, c.getInt(i) != 0);
			} else if (t == java.sql.Date.class) {
				f.set(entity, new java.sql.Date(c.getLong(i)));
			} else if (Date.class.isAssignableFrom(t)) {
				f.set(entity, new Date(c.getLong(i)));
			}
		}
	}
}
