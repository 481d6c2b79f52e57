/*
 * Stores a company directory in one SQLite file per company and reads it back as org.json trees.
 * The directory is one company row, its departments and its employees. getInstance keeps one
 * shared helper and replaces it when the current company id no longer matches the open file. Every
 * instance method works through that shared helper. onInsert applies a batch of status-tagged
 * departments and employees as replace-based upserts and deletes. The query methods build nested
 * JSON: top-level departments with recursive SubDeparts, department members, single or
 * fuzzy-matched employees, or a flat list of all departments with their users.
 */
package com.chinamobile.ysx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.chinamobile.ysx.bean.Company;
import com.chinamobile.ysx.bean.Department;
import com.chinamobile.ysx.bean.Employee;
import com.chinamobile.ysx.utils.AppUtil;
import com.chinamobile.ysx.utils.PinYin;
import com.chinamobile.ysx.utils.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its file name comes from the company id current at construction. The instance methods all reach
 * the database through the static databaseHelper, not through this, so they act on whichever file
 * the shared helper has open.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Schema version passed to SQLiteOpenHelper. Raising it sends an existing file through
	 * onUpgrade, which drops and recreates all three tables.
	 */
	static int version = 4;
	/**
	 * Created lazily and replaced by getInstance when the company changes. Access is serialised by
	 * the class lock of the synchronized getInstance.
	 */
	private static DBOpenHelper databaseHelper = null;

	/**
	 * Static and overwritten by every getInstance call, so it reflects only the most recent call.
	 */
	public static boolean isDbNameChange;// 数据库名字是否有改变 ;
	public static final String EMPLOYEE = "employee";
	public static final String COMPANY = "company";
	public static final String DEPARTMENT = "department";
	public static final String companyId = "companyId";
	public static final String companyName = "companyName";
	public static final String departsId = "departId";
	public static final String departsName = "departName";
	public static final String departsSuperiorDepartmentId = "departsSuperiorDepartmentId";
	public static final String departsStatus = "departsStatus";
	public static final String departsUserNum = "departsUserNum";
	/**
	 * The SQL column is the string value, spelled conpanyDepartmentNum (conpanyUserNum below
	 * likewise). Values and lookups must go through these constants rather than retyping the
	 * names.
	 */
	public static final String companyDepartmentNum = "conpanyDepartmentNum";
	public static final String companyUserNum = "conpanyUserNum";
	public static final String employeeId = "employeeId";
	public static final String employeeName = "employeeName";
	public static final String employeeMobile = "employeeMobile";
	public static final String employeeBelongCompanyId = "belongCompanyId";
	public static final String employeeBelongDepartmentId = "belongDepartmentId";
	public static final String employeeHeadPath = "headPath";
	public static final String employeeStatus = "employeeStatus";
	public static final String employeeAuthority = "Authority";
	public static final String pinyin = "pinyin";

	/**
	 * Lists the non-key columns of each table, comma-joined; createTable and getColumArray add the
	 * primary key separately. These are plain statics initialised in text order, so they must stay
	 * above the arrays built from them, or those arrays would be built while the strings are still
	 * null.
	 */
	static String companyStr = companyName + "," + companyDepartmentNum + ","
			+ companyUserNum;
	static String departmentStr = companyId
			+ "," + companyName + "," + departsName + ","
			+ departsSuperiorDepartmentId + "," + departsStatus + ","
			+ departsUserNum;

	static String employeeStr = companyId + ","
			+ companyName + "," + departsId
			+ "," + departsName + "," + employeeName
			+ "," + employeeMobile
			+ "," + employeeBelongCompanyId + ","
			+ employeeBelongDepartmentId + "," + employeeHeadPath + ","
			+ employeeStatus + "," + employeeAuthority + "," + pinyin;

	/**
	 * Column lists for the CREATE TABLE text. For example, companyTableArray is {companyName,
	 * conpanyDepartmentNum, conpanyUserNum}.
	 */
	public static final String[] companyTableArray = getTableArray(companyStr);
	public static final String[] departmentTableArray = getTableArray(departmentStr);
	public static final String[] employeeTableArray = getTableArray(employeeStr);

	/**
	 * Cursor layouts are a leading _id, then the primary key, then the non-key columns. For
	 * departments this gives 0 _id, 1 departId, 2 companyId, 3 companyName, 4 departName, 5
	 * superior id, 6 status, 7 user count. The query methods read values by these positions.
	 */
	public static final String[] companyColumArray = getColumArray(
			companyId + "," + companyStr);
	public static final String[] departmentColumArray = getColumArray(departsId
			+ "," + departmentStr);
	/**
	 * Employee layout: 1 employeeId, 2 companyId, 3 companyName, 4 departId, 5 departName, 6
	 * employeeName, 7 mobile, 8 belongCompanyId, 9 belongDepartmentId, 10 headPath, 11
	 * employeeStatus, 12 Authority, 13 pinyin.
	 */
	public static final String[] employeeColumArray = getColumArray(employeeId
			+ "," + employeeStr);
	/**
	 * 企业通讯录信息表
	 */
	public static final String employee = createTable(EMPLOYEE,
			getTableStr(employeeTableArray), employeeId);
	/**
	 * 部门信息表
	 */
	public static final String department = createTable(DEPARTMENT,
			getTableStr(departmentTableArray), departsId);
	/**
	 * 企业信息表
	 */
	public static final String company = createTable(COMPANY,
			getTableStr(companyTableArray), companyId);

	/**
	 * 创建表
	 * 
	 * @param name
	 *           表名
	 * @param tablestr
	 *           表列名和类型
	 * @param promkey
	 *           主键
	 * @return
	 */
	private static String createTable(String name, String tablestr,
			String promkey) {
		// For company this builds: create table IF NOT EXISTS company(companyId varchar(50)
		// PRIMARY KEY ,companyName varchar(50),conpanyDepartmentNum varchar(50),conpanyUserNum
		// varchar(50)). Every column is varchar(50), which gives TEXT affinity in SQLite. Integer
		// values such as status are therefore stored as text and read back with getString.
		String sql = "create table IF NOT EXISTS " + name + "(" + promkey
				+ " varchar(50) PRIMARY KEY ," + tablestr + ")";
		return sql;
	}

	/**
	 * 把以逗号隔开的列名转换成数组
	 * 
	 * @param tableStr
	 *           列名以逗号隔开的字符串
	 * @return
	 */
	private static String[] getTableArray(String tableStr) {
		// When StringUtil reports the text null or empty, this returns null instead of splitting
		// it.
		if (StringUtil.isEmptyOrNull(tableStr)) {
			return null;
		}
		// For example, "companyName,conpanyDepartmentNum,conpanyUserNum" splits into three names.
		return tableStr.split(",");
	}

	/**
	 * 生成表的内容
	 * 
	 * @param tables
	 *           列名数组
	 * @return 创建表的内容
	 */
	private static String getTableStr(String[] tables) {
		// Appends " varchar(50)" to each name and joins them with commas, with no trailing comma.
		// {a, b, c} gives "a varchar(50),b varchar(50),c varchar(50)", one element gives "a
		// varchar(50)", and null or empty gives "". The last-element and middle branches append
		// the same text.
		String ss = "";
		if (tables != null && tables.length > 0) {
			for (int i = 0; i < tables.length; i++) {
				if (i == 0) {
					ss = tables[i] + " varchar(50)";
					continue;
				}
				if (i == tables.length - 1) {
					ss = ss + "," + tables[i] + " varchar(50)";
					continue;
				}
				if (i > 0 && i != tables.length - 1) {
					ss = ss + "," + tables[i] + " varchar(50)";
				}

			}
		}
		return ss;
	}

	/**
	 * 在列名前加上_id并转换成数组
	 * 
	 * @param columns
	 * @return
	 */
	private static String[] getColumArray(String columns) {
		if (StringUtil.isEmptyOrNull(columns)) {
			return null;
		}
		// The _id prefix only reserves position 0, which shifts every layout by one.
		// "departId,companyId,..." becomes {_id, departId, companyId, ...}, so the primary key
		// sits at index 1.
		columns = "_id," + columns;
		return columns.split(",");
	}

	/**
	 * Opens the current helper's database only to learn its file path, then compares that path
	 * with the current company id. With an empty company id the open helper is kept, whatever file
	 * it points to. A replacement helper is not opened here; the next getWritableDatabase call
	 * creates or opens its file.
	 */
	public synchronized static DBOpenHelper getInstance(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DBOpenHelper(context);
		}
		
		// This may create the file and run onCreate or onUpgrade, even when the helper is about to
		// be replaced.
		SQLiteDatabase sql = databaseHelper.getWritableDatabase();
		String dataPath = sql.getPath();
		Log.e("dataPath...............", AppUtil.getInstance().getCompanyId()+" dataPath: "+dataPath);
		if(!StringUtil.isEmptyOrNull(AppUtil.getInstance().getCompanyId())){
			// The database file is named "<companyId>_db.db". If the open file is not the current
			// company's file, the helper is rebuilt so later calls use that
			// company's file. isDbNameChange is true only on the call that did the swap.
			if(dataPath != null && !dataPath.endsWith("/" + AppUtil.getInstance().getCompanyId() + "_db.db")){
				databaseHelper.close();
				// The constructor reads the company id again. With id 42 and an open file ending
				// in /7_db.db, the helper is rebuilt for 42_db.db.
				databaseHelper = new DBOpenHelper(context);
				isDbNameChange=true;
				Log.e("dataPath", ".........new ......");
			}else{
				isDbNameChange=false;//数据库名字没更改
			}
		}else{
			isDbNameChange=false;
		}
		return databaseHelper;
	}

	public DBOpenHelper(Context context) {
		// The file name is fixed here, e.g. id 42 gives 42_db.db. A later change of company id has
		// no effect until getInstance rebuilds the helper.
		super(context, AppUtil.getInstance().getCompanyId() + "_db.db", null, version);
	}

	/**
	 * create table
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only for a new file, and all three statements carry IF NOT EXISTS.
		db.execSQL(employee);
		db.execSQL(department);
		db.execSQL(company);
	}

	/**
	 * upgrade
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.e("Upgrading ", oldVersion + " to " + newVersion + ", which will destroy all old data");
		// The callback is notified before any table is dropped.
		DbUpdateCallback.getInstance().onDBUpdate(oldVersion, newVersion);

		// Dropping and recreating leaves all three tables empty until data is inserted again.
		db.execSQL("DROP TABLE IF EXISTS "+EMPLOYEE);
		db.execSQL("DROP TABLE IF EXISTS "+DEPARTMENT);
		db.execSQL("DROP TABLE IF EXISTS "+COMPANY);
		
		db.execSQL(employee);
		db.execSQL(department);
		db.execSQL(company);
	}

	/**
	 * db operate
	 */

	public synchronized void onInsert(Company company, List<Department> departList, List<Employee> empolyeeList) {

		// A null company skips the whole batch, including the department and employee lists.
		if (company == null) {

			return;
		}
		ContentValues companyValues = getCompanyValues(company);
		// The company row is written first through replace, matched on companyId as primary key.
		// onUpdate does not read the where arguments passed here.
		onUpdate(COMPANY, companyValues, "companyId =? ", new String[] { company.getCompanyId() });

		// Departments are applied in list order. Codes are 0 delete, 1 add, 2 update; any other
		// value is ignored. Only a status 1 department has its sub-department tree walked
		// afterwards.
		if (departList != null && departList.size() > 0) {
			for (int i = 0; i < departList.size(); i++) {

				Department department = departList.get(i);
				if (department != null) {

					ContentValues departValues = getDepartValues(company, department);
					int status = department.getStatus();
					// status: 0 删除, 1 新增, 2 更新
					if (status == 0) {

						onDelete(DEPARTMENT, "departId =? ", new String[] { department.getDepartsId() });
					} else if (status == 1) {

						// Statuses 1 and 2 end in the same replace, because onUpdate ignores its
						// where clause. Replace inserts a new row or overwrites the row with the
						// same departId.
						onUpdate(DEPARTMENT, departValues, null, null);
						subDepart(company, department);
					} else if (status == 2) {
						onUpdate(DEPARTMENT, departValues, "departId =? ", new String[] { department.getDepartsId() });
					}
				}
			}
		}

		// Employees use the same codes: 0 deletes by employeeId, while 1 and 2 replace by primary
		// key. Each row's write opens and closes the database separately, so the batch does not
		// run as one transaction.
		if (empolyeeList != null && empolyeeList.size() > 0) {

			for (int i = 0; i < empolyeeList.size(); i++) {

				Employee employee = empolyeeList.get(i);
				if (employee != null) {
					ContentValues employeeValues = getEmployeeValues(employee);
					int status = employee.getStatus();

					if (status == 0) {

						onDelete(EMPLOYEE, "employeeId =? ", new String[] { employee.getEmployeeId() });
					} else if (status == 1) {

						onUpdate(EMPLOYEE, employeeValues, null, null);
					} else if (status == 2) {
						onUpdate(EMPLOYEE, employeeValues, "employeeId =? ", new String[] { employee.getEmployeeId() });
					}

				}
			}
		}
	}

	/**
	 * Returns null for a null company, and onUpdate then does nothing.
	 */
	private ContentValues getCompanyValues(Company company) {
		if (company == null) {
			return null;
		}
		ContentValues companyValues = new ContentValues();
		companyValues.put(companyId, company.getCompanyId());
		companyValues.put(companyName, company.getCompanyName());
		companyValues.put(companyDepartmentNum, company.getDepartmentNum());
		companyValues.put(companyUserNum, company.getUserNum());
		return companyValues;
	}

	/**
	 * Each department row takes the company id and name from the company passed in, not from the
	 * department. The company is dereferenced after only the department is checked, so it must be
	 * non-null.
	 */
	private ContentValues getDepartValues(Company company, Department department) {
		if (department == null) {
			return null;
		}
		ContentValues departValues = new ContentValues();
		departValues.put(departsId, department.getDepartsId());
		departValues.put(companyId, company.getCompanyId());
		departValues.put(companyName, company.getCompanyName());
		departValues.put(departsName, department.getDepartsName());
		departValues.put(departsSuperiorDepartmentId, department.getSuperiorDepartmentId());
		departValues.put(departsStatus, department.getStatus());
		departValues.put(departsUserNum, department.getUserNum());

		return departValues;
	}

	/**
	 * Walks the sub-department tree depth first. Every non-null sub-department is written by its
	 * own status, and its children are then visited whatever that status was. There is no depth
	 * guard, so sub-department lists must not lead back to an ancestor.
	 */
	private void subDepart(Company company, Department department) {
		List<Department> subDepartList = department.getSubDepartsList();
		if (subDepartList != null && subDepartList.size() > 0) {
			for (int i = 0; i < subDepartList.size(); i++) {
				Department subdepartment = subDepartList.get(i);
				if (subdepartment != null) {

					ContentValues departValues = getDepartValues(company, subdepartment);
					int status = subdepartment.getStatus();
					if (status == 0) {
						onDelete(DEPARTMENT, "departId =? ", new String[] { subdepartment.getDepartsId() });
					} else if (status == 1) {
						onUpdate(DEPARTMENT, departValues, null, null);
					} else if (status == 2) {
						onUpdate(DEPARTMENT, departValues, "departId =? ", new String[] { subdepartment.getDepartsId() });
					}
					subDepart(company, subdepartment);
				}
			}
		}
	}

	/**
	 * Unlike department rows, the company id and name here come from the employee object itself.
	 */
	private ContentValues getEmployeeValues(Employee employee) {
		if (employee == null) {
			return null;
		}
		ContentValues employeeValues = new ContentValues();
		employeeValues.put(employeeId, employee.getEmployeeId());
		employeeValues.put(companyId, employee.getCompanyId());
		employeeValues.put(companyName, employee.getCompanyName());
		employeeValues.put(departsId, employee.getDepartsId());
		employeeValues.put(departsName, employee.getDepartsName());
		employeeValues.put(employeeName, employee.getEmployeeName());
		employeeValues.put(employeeMobile, employee.getEmployeeMobile());
		employeeValues.put(employeeBelongCompanyId, employee.getBelongCompanyId());
		employeeValues.put(employeeBelongDepartmentId, employee.getBelongDepartmentId());
		employeeValues.put(employeeHeadPath, employee.getHeadPath());
		employeeValues.put(employeeStatus, employee.getStatus());
		employeeValues.put(employeeAuthority, employee.getAuthority());
		String employeenamestr = employee.getEmployeeName();
		String pinyinname = PinYin.getPinYin(employeenamestr);
		// Stores PinYin.getPinYin(name) followed by the name itself, so the LIKE search in
		// onQueryEmployeeByFuzzySearch can match either form.
		employeeValues.put(pinyin, pinyinname + employeenamestr);
		return employeeValues;
	}

	/**
	 * 更新
	 * 
	 * @param table
	 *           表名
	 * @param values
	 *           更新的值
	 * @param whereClause
	 *           更新的条件
	 * @param whereArgs
	 *           更新的参数
	 */
	public synchronized void onUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Despite its name this always performs replace, which inserts a row or overwrites the one
		// with the same primary key. whereClause and whereArgs are not used, so the primary key
		// inside values chooses the row. A null values is skipped silently.
		if (values == null) {
			return;
		}
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		if (sqLiteDatabase == null) {
			return;
		}
		try {
			// ret is the new row id, or -1 on failure, and is only logged.
			long ret = sqLiteDatabase.replace(table, null, values);
			Log.e("onUpdate():ret:", "" + ret);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing after every call means the next getWritableDatabase reopens the file.
			sqLiteDatabase.close();
		}
	}

	/**
	 * update
	 * 
	 * @param sql
	 *           更新sql语句
	 * @param bindArgs
	 *           更新参数
	 */
	public void onUpdate(String sql, Object[] bindArgs) {
		// Unlike the other writers, this method is not synchronized. Calls with no bind arguments
		// are refused, so this path cannot run a statement without placeholders.
		if (sql == null || sql.equals("") || bindArgs == null || bindArgs.length <= 0) {
			return;
		}
		for (int i = 0; i < bindArgs.length; i++) {
			Log.e("onUpdate():--sql=", sql + "  " + bindArgs[i]);
		}
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		if (sqLiteDatabase == null) {
			return;
		}
		try {
			sqLiteDatabase.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param table
	 *           表名
	 * @param values
	 *           插入的数据
	 */
	public synchronized void onInsert(String table, ContentValues values) {
		// A null values is logged and skipped.
		if (values == null) {
			Log.e("onInsert(table values)", "--:values is null");
			return;
		}
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		if (sqLiteDatabase == null) {
			return;
		}
		try {
			// This uses insert, not replace, so a row whose primary key already exists is not
			// written. insert reports that by returning -1, which is ignored here.
			sqLiteDatabase.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param table
	 *           表名
	 * @param whereClause
	 *           删除数据条件
	 * @param whereArgs
	 *           删除数据条件的参数
	 */
	public synchronized void onDelete(String table, String whereClause, String[] whereArgs) {
		// A null whereClause deletes every row of the table, as SQLiteDatabase.delete does.
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		if (sqLiteDatabase == null) {
			Log.e("DBOpenHelper..", ":--sqlite is null !");
			return;
		}
		Log.e("DBOpenHelper..", "onDelete():--whereClause=" + table + "  : " + whereClause);
		try {
			sqLiteDatabase.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.close();
		}
	}

	/**
	 * 通过部门ID查解部门名字
	 * 
	 * @param departsId2
	 * @return
	 */
	public synchronized Cursor onQueryDepartsById(String departsId2) {
		// Copies the matching rows into an in-memory MatrixCursor laid out as
		// departmentColumArray, so the result stays readable after the query cursor and the
		// database are closed in finally. Returns null when no department matches. On an exception
		// it returns the rows copied so far.
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		if (sqliteDatabase == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(departmentColumArray);
		Cursor cursor2 = null;
		try {
			cursor2 = sqliteDatabase.query(DEPARTMENT, null, departsId + "=?", new String[] { departsId2 }, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				while (cursor2.moveToNext()) {
					String[] columnValues = new String[departmentColumArray.length];
					for (int i = 0; i < departmentColumArray.length; i++) {
						// Index 0 is _id, which the table does not have, so it is skipped and
						// stays null in every copied row.
						if (i >= 1) {
							int columnIndex = cursor2.getColumnIndex(departmentColumArray[i]);
							columnValues[i] = cursor2.getString(columnIndex);
						}
					}
					cursor.addRow(columnValues);
				}
				if (cursor2 != null) {
					cursor2.close();
				}
				return cursor;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqliteDatabase.close();
		}
		return cursor;
	}

	/**
	 * 查询顶级部门
	 * 
	 * @param isContainSelf
	 *           为true时返回所有数据
	 * @param columns
	 *           要查询的数据
	 * @param selection
	 *           查询的条件
	 * @param selectionArgs
	 *           查询的参数
	 * @return
	 */
	public synchronized JSONObject onQueryDeparts(boolean isContainSelf, String[] columns, String selection, String[] selectionArgs) {
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		if (sqliteDatabase == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(departmentColumArray);
		Cursor cursor2 = null;
		JSONObject jsonObject = new JSONObject();

		/** 查询部门 */
		if (isContainSelf) {
			/** 查询所有数库 */
			jsonObject = onQueryAllData();
			return jsonObject;
		}
		// Top-level departments are those whose superior id is NULL, empty or '0'. This fixed
		// filter takes the place of the caller's selection, which is never read; columns and
		// selectionArgs are still passed to the query. A non-null columns must include all seven
		// department columns, since each is looked up by name.
		String sqlString = "departsSuperiorDepartmentId is null  OR departsSuperiorDepartmentId='' OR departsSuperiorDepartmentId='0'";
		try {
			cursor2 = sqliteDatabase.query(DEPARTMENT, columns, sqlString, selectionArgs, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				String companyId2 = ""; // root id
				String companyName2 = ""; // root id name
				JSONArray departsJa = new JSONArray(); // 部门列表
				while (cursor2.moveToNext()) {
					String[] columnValues = new String[departmentColumArray.length];
					for (int i = 0; i < departmentColumArray.length; i++) {
						if (i >= 1) {
							int columnIndex = cursor2.getColumnIndex(departmentColumArray[i]);
							columnValues[i] = cursor2.getString(columnIndex);
						}
					}
					// Company id and name are overwritten by each row, so the values from the last
					// top-level row end up in the result.
					companyId2 = columnValues[2]; // root id
					companyName2 = columnValues[3]; // root id name

					JSONObject departsObj = new JSONObject();
					String departsId2 = columnValues[1];
					departsObj.put("Id", departsId2);
					String departName = columnValues[4];
					departsObj.put("Name", departName);
					sqliteDatabase.acquireReference();// the nested query closes the database once
					// Each department's whole subtree is built before the next top-level row is
					// read.
					JSONArray subDepartsJa = onQuerySubDeparts(isContainSelf, departsId2);
					if (subDepartsJa == null) {
						subDepartsJa = new JSONArray();
					}
					departsObj.put("SubDeparts", subDepartsJa);
					departsJa.put(departsObj);
				}
				jsonObject.put("Id", companyId2);
				jsonObject.put("Name", companyName2);
				jsonObject.put("Departs", departsJa);
				if (cursor2 != null) {
					cursor2.close();
				}
				return jsonObject;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqliteDatabase.close();
		}
		// Result shape is {Id, Name, Departs: [{Id, Name, SubDeparts: [...]}]}. With no top-level
		// rows an empty object is returned; after an exception, whatever was built so far. With
		// isContainSelf true, the flat onQueryAllData result is returned instead.
		return jsonObject;
	}

	/**
	 * 查询子部门
	 * 
	 * @param isContainSelf
	 *           是否包含自己
	 * @param departsId2
	 *           部门ID例如0，或者大于0 的值
	 * @return
	 */
	private synchronized JSONArray onQuerySubDeparts(boolean isContainSelf, String departsId2) {
		// Returns the children of departsId2, each with its own SubDeparts filled by recursion.
		// For A with child B, and B with child C: [{Id:B, Name, SubDeparts:[{Id:C, Name,
		// SubDeparts:[]}]}]. Returns null when there are no children, which callers turn into an
		// empty array. isContainSelf is only passed down.
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		if (sqliteDatabase == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(departmentColumArray);
		Cursor cursor2 = null;
		JSONObject jsonObject = new JSONObject();
		JSONArray subDepartsJa = new JSONArray();
		String sqlString = departsSuperiorDepartmentId + "=?";
		try {
			// Children are the rows whose superior id equals departsId2 exactly as text.
			cursor2 = sqliteDatabase.query(DEPARTMENT, null, sqlString, new String[] { departsId2 }, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				while (cursor2.moveToNext()) {

					String[] columnValues = new String[departmentColumArray.length];
					for (int i = 0; i < departmentColumArray.length; i++) {

						if (i >= 1) {
							int columnIndex = cursor2.getColumnIndex(departmentColumArray[i]);
							columnValues[i] = cursor2.getString(columnIndex);
						}

					}

					JSONObject departsObj = new JSONObject();
					String departsId3 = columnValues[1];
					departsObj.put("Id", departsId3);
					String departName = columnValues[4];
					departsObj.put("Name", departName);
					sqliteDatabase.acquireReference();// the nested query closes the database once
					JSONArray subDepartsJa2 = onQuerySubDeparts(isContainSelf, departsId3);
					if (subDepartsJa2 == null) {
						subDepartsJa2 = new JSONArray();
					}
					departsObj.put("SubDeparts", subDepartsJa2);
					subDepartsJa.put(departsObj);
				}
				jsonObject.put("SubDeparts", subDepartsJa);
				if (cursor2 != null) {
					cursor2.close();
				}
				return subDepartsJa;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqliteDatabase.close();
		}
		return subDepartsJa;

	}

	/**
	 * 通过部门ID查询部门成员
	 * 
	 * @param departsId
	 *           部门ID
	 */
	public synchronized JSONObject onQueryEmployeeByDepartId(String departsId) {
		// Builds {Id, Name, Users, SubDeparts} for one department. Users are the employees whose
		// belongDepartmentId equals departsId; SubDeparts is its subtree from onQuerySubDeparts.
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		if (sqliteDatabase == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(employeeColumArray);
		Cursor cursor2 = null;
		JSONObject jsonObject = new JSONObject();
		JSONArray employeesJa = new JSONArray();
		String selection = employeeBelongDepartmentId + "=?";
		String nameString = "";
		String nodeId = "";

		try {
			// String.valueOf on a null String gives "null", so a null id searches for that literal
			// text.
			cursor2 = sqliteDatabase.query(EMPLOYEE, null, selection, new String[] { String.valueOf(departsId) }, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				while (cursor2.moveToNext()) {
					JSONObject departsObj = new JSONObject();
					int columnIndex = 0;

					// Each field is read by the name at its employeeColumArray position: 1 id, 6
					// name, 7 mobile, then 8 to 12 for belonging company, belonging department,
					// head path, status and Authority. Status comes back as text.
					String employeeId2 = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[1]));
					departsObj.put("Id", employeeId2);
					String employeeName2 = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[6]));
					departsObj.put("Name", employeeName2);
					columnIndex = cursor2.getColumnIndex(employeeColumArray[7]);
					String employeeMobile2 = cursor2.getString(columnIndex);
					departsObj.put("Mobile", employeeMobile2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[8]);
					String employeeBelongCompanyId2 = cursor2.getString(columnIndex);
					departsObj.put("BelongCompanyId", employeeBelongCompanyId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[9]);
					String employeeBelongDepartmentId2 = cursor2.getString(columnIndex);
					departsObj.put("BelongDepartmentId", employeeBelongDepartmentId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[10]);
					String employeeHeadPath2 = cursor2.getString(columnIndex);
					departsObj.put("HeadPath", employeeHeadPath2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[11]);
					String employeeStatus2 = cursor2.getString(columnIndex);
					departsObj.put("Status", employeeStatus2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[12]);
					String employeeAuthority2 = cursor2.getString(columnIndex);
					departsObj.put("Authority", employeeAuthority2);

					employeesJa.put(departsObj);

				}
			}
			// 组装当前部门ID，名字,以及成员列表
			Cursor cursor3 = onQueryDepartsById(departsId);
			if (cursor3 != null && cursor3.moveToNext()) {
				// cursor3 has department columns. employeeColumArray positions 4 and 5 are
				// departId and departName, names the department layout also has, so these lookups
				// resolve. If the department is missing, Id and Name stay empty strings.
				nodeId = cursor3.getString(cursor3.getColumnIndex(employeeColumArray[4]));
				nameString = cursor3.getString(cursor3.getColumnIndex(employeeColumArray[5]));
			}
			jsonObject.put("Id", nodeId);
			jsonObject.put("Name", nameString);
			jsonObject.put("Users", employeesJa);
			// The nested helpers obtain and close the database themselves, and the member cursor
			// has been fully read by this point.
			JSONArray subEmDepartsJa = onQuerySubDeparts(false, departsId);
			if (subEmDepartsJa == null) {
				subEmDepartsJa = new JSONArray();
			}
			jsonObject.put("SubDeparts", subEmDepartsJa);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqliteDatabase.close();
		}
		// After an exception the partly built object is returned.
		return jsonObject;
	}

	/**
	 * 通过部门id查询返回部门成员JSONArray
	 * 
	 * @param departsId
	 * @return
	 */
	public synchronized JSONArray onQueryEmployeeArrayByDepartId(String departsId) {
		// Uses the same member lookup as onQueryEmployeeByDepartId but returns only the array of
		// member objects. It returns null when the department has no members, and the partial
		// array after an exception.
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		if (sqliteDatabase == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(employeeColumArray);
		JSONObject jsonObject = new JSONObject();
		JSONArray employeesJa = new JSONArray();
		Cursor cursor2 = null;
		String selection = employeeBelongDepartmentId + "=?";
		try {
			cursor2 = sqliteDatabase.query(EMPLOYEE, null, selection, new String[] { String.valueOf(departsId) }, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				while (cursor2.moveToNext()) {
					JSONObject departsObj = new JSONObject();
					int columnIndex = 0;
					String employeeId2 = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[1]));
					departsObj.put("Id", employeeId2);
					String nameString = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[6]));
					departsObj.put("Name", nameString);
					columnIndex = cursor2.getColumnIndex(employeeColumArray[7]);
					String employeeMobile2 = cursor2.getString(columnIndex);
					departsObj.put("Mobile", employeeMobile2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[8]);
					String employeeBelongCompanyId2 = cursor2.getString(columnIndex);
					departsObj.put("BelongCompanyId", employeeBelongCompanyId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[9]);
					String employeeBelongDepartmentId2 = cursor2.getString(columnIndex);
					departsObj.put("BelongDepartmentId", employeeBelongDepartmentId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[10]);
					String employeeHeadPath2 = cursor2.getString(columnIndex);
					departsObj.put("HeadPath", employeeHeadPath2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[11]);
					String employeeStatus2 = cursor2.getString(columnIndex);
					departsObj.put("Status", employeeStatus2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[12]);
					String employeeAuthority2 = cursor2.getString(columnIndex);
					departsObj.put("Authority", employeeAuthority2);

					employeesJa.put(departsObj);
				}
				return employeesJa;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqliteDatabase.close();
		}
		return employeesJa;
	}

	/**
	 * EmployeeByEmployeeId 通过 成员ID 查询用户对象
	 * 
	 * @param employeeId2
	 * @return
	 */
	public synchronized JSONObject onQueryEmployeeByEmployeeId(String employeeId2) {
		// employeeId is the primary key, so at most one row matches and the loop fills a single
		// object. Returns null when no employee has that id.
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		if (sqliteDatabase == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(employeeColumArray);
		JSONObject jsonObject = new JSONObject();
		Cursor cursor2 = null;
		String selection = employeeId + "=?";

		try {
			cursor2 = sqliteDatabase.query(EMPLOYEE, null, selection, new String[] { String.valueOf(employeeId2) }, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				JSONArray array = new JSONArray();
				while (cursor2.moveToNext()) {
					int columnIndex = 0;
					String employeeId3 = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[1]));
					jsonObject.put("Id", employeeId3);
					String nameString = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[6]));
					jsonObject.put("Name", nameString);
					columnIndex = cursor2.getColumnIndex(employeeColumArray[7]);
					String employeeMobile2 = cursor2.getString(columnIndex);
					jsonObject.put("Mobile", employeeMobile2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[8]);
					String employeeBelongCompanyId2 = cursor2.getString(columnIndex);
					jsonObject.put("BelongCompanyId", employeeBelongCompanyId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[9]);
					String employeeBelongDepartmentId2 = cursor2.getString(columnIndex);
					jsonObject.put("BelongDepartmentId", employeeBelongDepartmentId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[10]);
					String employeeHeadPath2 = cursor2.getString(columnIndex);
					jsonObject.put("HeadPath", employeeHeadPath2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[11]);
					String employeeStatus2 = cursor2.getString(columnIndex);
					jsonObject.put("Status", employeeStatus2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[12]);
					String employeeAuthority2 = cursor2.getString(columnIndex);
					jsonObject.put("Authority", employeeAuthority2);
				}
				return jsonObject;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqliteDatabase.close();
		}
		return jsonObject;
	}

	/**
	 * 搜索匹配的成员对象
	 * 
	 * @param employeeName2
	 * @return
	 */
	public synchronized JSONObject onQueryEmployeeByFuzzySearch(String employeeName2) {
		// Always answers {Users: [...]}, with an empty array when nothing matches, unless an
		// exception occurs first.
		SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
		if (sqliteDatabase == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(employeeColumArray);
		JSONObject jsonObject = new JSONObject();
		Cursor cursor2 = null;
		JSONArray array = new JSONArray();
		// Matches when the pinyin column or the mobile contains the text anywhere. Both
		// placeholders get %text%, so % and _ in the input act as LIKE wildcards. A null text
		// becomes %null% through string concatenation, and SQLite's LIKE ignores case for ASCII
		// letters by default.
		String selection = pinyin + " like ? OR " + employeeMobile + " like ?";
		String likeArg = "%" + employeeName2 + "%";

		try {
			cursor2 = sqliteDatabase.query(EMPLOYEE, null, selection, new String[] { likeArg, likeArg }, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				while (cursor2.moveToNext()) {
					int columnIndex = 0;
					JSONObject jsonObject2 = new JSONObject();
					String employeeId3 = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[1]));
					jsonObject2.put("Id", employeeId3);
					String nameString = cursor2.getString(cursor2.getColumnIndex(employeeColumArray[6]));
					jsonObject2.put("Name", nameString);
					columnIndex = cursor2.getColumnIndex(employeeColumArray[7]);
					String employeeMobile2 = cursor2.getString(columnIndex);
					jsonObject2.put("Mobile", employeeMobile2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[8]);
					String employeeBelongCompanyId2 = cursor2.getString(columnIndex);
					jsonObject2.put("BelongCompanyId", employeeBelongCompanyId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[9]);
					String employeeBelongDepartmentId2 = cursor2.getString(columnIndex);
					jsonObject2.put("BelongDepartmentId", employeeBelongDepartmentId2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[10]);
					String employeeHeadPath2 = cursor2.getString(columnIndex);
					jsonObject2.put("HeadPath", employeeHeadPath2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[11]);
					String employeeStatus2 = cursor2.getString(columnIndex);
					jsonObject2.put("Status", employeeStatus2);

					columnIndex = cursor2.getColumnIndex(employeeColumArray[12]);
					String employeeAuthority2 = cursor2.getString(columnIndex);
					jsonObject2.put("Authority", employeeAuthority2);

					array.put(jsonObject2);

				}
				jsonObject.put("Users", array);
			} else {
				jsonObject.put("Users", array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqliteDatabase.close();
		}
		return jsonObject;
	}

	/***
	 * 返回所有数据
	 */
	public synchronized JSONObject onQueryAllData() {
		// Returns every department as a flat list rather than a tree: {Id, Name, Departs: [{Id,
		// Name, Users}]}. Company id and name come from the last row read. Returns null when the
		// department table is empty.
		SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
		if (sqLiteDatabase == null) {
			return null;
		}
		String companyId2 = ""; // root id
		String companyName2 = ""; // root id name
		MatrixCursor cursor = new MatrixCursor(departmentColumArray);
		JSONObject jsonObject = new JSONObject();
		Cursor cursor2 = null;

		try {
			// No filter and no ordering are given, so departments come back in SQLite's storage
			// order.
			cursor2 = sqLiteDatabase.query(DEPARTMENT, null, null, null, null, null, null);
			if (cursor2 != null && cursor2.getCount() > 0) {
				JSONArray departsJa = new JSONArray(); // 部门列表
				while (cursor2.moveToNext()) {
					String[] columnValues = new String[departmentColumArray.length];
					for (int i = 0; i < departmentColumArray.length; i++) {
						if (i >= 1) {
							int columnIndex = cursor2.getColumnIndex(departmentColumArray[i]);
							columnValues[i] = cursor2.getString(columnIndex);
						}
					}
					companyId2 = columnValues[2]; // root id
					companyName2 = columnValues[3]; // root id name
					Log.e("onQueryAllData()：", "companyId:" + companyId2 + " companyName:" + companyName2 + " columnValues[0]:" + columnValues[0] + " columnValues[3]:" + columnValues[4]);
					JSONObject departsObj = new JSONObject();
					departsObj.put("Id", columnValues[1]);
					String departName = columnValues[4];
					departsObj.put("Name", departName);
					// The nested query closes the shared database once, so a reference is taken
					// for it to keep this cursor readable.
					sqLiteDatabase.acquireReference();
					JSONArray jsonArray = onQueryEmployeeArrayByDepartId(columnValues[1]);
					// A department without members gets null here. org.json's put with a null
					// value removes the key, so such departments have no Users entry.
					departsObj.put("Users", jsonArray);
					departsJa.put(departsObj);
				}
				jsonObject.put("Id", companyId2);
				jsonObject.put("Name", companyName2);
				jsonObject.put("Departs", departsJa);
				return jsonObject;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor2 != null) {
				cursor2.close();
			}
			sqLiteDatabase.close();
		}
		return jsonObject;
	}

}
