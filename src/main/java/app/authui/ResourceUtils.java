/*
 * Looks up Android resource ids by reflection on the app's generated R class. It picks a nested
 * class by its simple name, such as "styleable", and then reads a public static field from it.
 * getResourceIds reads an int[] field and getResourceId an int field. They return null or 0 when
 * the class, nested class or field is missing or unreadable.
 */
package app.authui;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

import appcontext.AppContextHolder;

public abstract class ResourceUtils {

	public static int[] getResourceIds(Context context, String name, String variableName) {
		// The package comes from the shared application context; only when it is null or empty
		// does the caller's context package stand in.
		String packageName = AppContextHolder.getInstance().context.getApplicationInfo().packageName;
        if (packageName == null || packageName.equals("")) {
            packageName = context.getPackageName();
            Log.e("Test", "packageName is null new packagename=" + packageName);
        }

		try {
			Class clazzes[] = Class.forName(packageName + ".R").getClasses();
			Class clazz = null;
			for (int j = 0; j < clazzes.length; j++) {
				// Nested class names take the form pkg.R$name, so the part after the dollar sign
				// is compared with name.
				String s = clazzes[j].getName().split("\\$")[1];
				if (s.equals(name)) {
					clazz = clazzes[j];
					break;
				}
			}
			int[] result = null;
			if (clazz != null) {
				Field arrayField = clazz.getField(variableName);
				// The field is static, so null serves as the receiver.
				result = (int[]) arrayField.get(null);
			}

			return result;
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static int getResourceId(Context context, String name, String variableName) {
		String packageName = AppContextHolder.getInstance().context.getApplicationInfo().packageName;
        if (packageName == null || packageName.equals("")) {
            packageName = context.getPackageName();
            Log.e("Test", "packageName is null new packagename=" + packageName);
        }

		try {
			Class clazzes[] = Class.forName(packageName + ".R").getClasses();
			Class clazz = null;
			for (int j = 0; j < clazzes.length; j++) {
				String s = clazzes[j].getName().split("\\$")[1];
				if (s.equals(name)) {
					clazz = clazzes[j];
					break;
				}
			}

			int id = 0;
			if (clazz != null) {
				Field arrayField = clazz.getField(variableName);
				// The field is static, so the object passed to getInt is ignored.
				id = arrayField.getInt(clazz);
			}
			
			return id;
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return 0;
	}
}
