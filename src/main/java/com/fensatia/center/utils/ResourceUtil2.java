/*
 * Looks up resources of the host app by name at runtime instead of through compiled R constants.
 * One shared instance is created lazily with double-checked locking. The Context it uses is a
 * static field that setContext must fill before any lookup, or the lookups fail on a null context.
 * Name lookups go through Resources.getIdentifier in the context's package, styleable values are
 * read by reflection from that package's R$styleable class, and drawables are loaded by a path
 * chosen from the API level.
 */
package com.fensatia.center.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

/**
 * 内部资源获取
 */
public class ResourceUtil2 {

	/**
	 * Declared volatile so that the unsynchronized first check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile ResourceUtil2 sInstance = null; // 静态私有成员变量

	/**
	 * Reusable buffer for the pre-Jelly Bean drawable path; both drawable methods share it and
	 * guard it with the class lock.
	 */
	TypedValue typedValue = null;

	public static void setContext(Context context) {
		mContext = context;
	}

	private ResourceUtil2() {
	}

	private static Context mContext;

	/**
	 * 双重锁定check,获取单例对象
	 */
	public static ResourceUtil2 getInstance() {
		if (sInstance == null) {
			synchronized (ResourceUtil2.class) {
				if (sInstance == null) {
					sInstance = new ResourceUtil2();
				}
			}
		}
		return sInstance;
	}

	public int getIdByName(String str) {
		// getIdentifier returns 0 when no resource of that name and type exists in the package, so
		// callers of every lookup here must check for 0.
		return mContext.getResources().getIdentifier(str, "id", mContext.getPackageName());
	}

	public int getStringIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "string", mContext.getPackageName());
	}

	public int getLayoutIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "layout", mContext.getPackageName());
	}

	public int getLandLayoutIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "layout", mContext.getPackageName());
	}

	public int getDrawableIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "drawable", mContext.getPackageName());
	}

	public int getColorIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "color", mContext.getPackageName());
	}

	public int getAttrIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "attr", mContext.getPackageName());
	}

	public int getStyleIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "style", mContext.getPackageName());
	}

	public int getAnimIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "anim", mContext.getPackageName());
	}

	public int getArrayIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "array", mContext.getPackageName());
	}

	public int getDimenIdByName(String str) {
		return mContext.getResources().getIdentifier(str, "dimen", mContext.getPackageName());
	}

	/**
	 * 反射得到资源id
	 * 
	 * @param id
	 *            id名称
	 */
	public final int[] getStyleableArray(final String id) {
		int[] ret = null;
		try {
			if (mContext == null) {
				return null;
			}
			// Requires a class named after the context's package plus R$styleable; a missing class
			// or field is logged and null is returned.
			Class<?> c = Class.forName(mContext.getPackageName() + ".R$styleable");
			java.lang.reflect.Field field = c.getDeclaredField(id);
			ret = (int[]) field.get(null);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return ret;
	}

	/**
	 * 反射得到资源id
	 * 
	 * @param id
	 *            id名称
	 */
	public final int getStyleableInt(final String id) {
		int ret = 0;
		try {
			if (mContext == null) {
				return 0;
			}
			Class<?> c = Class.forName(mContext.getPackageName() + ".R$styleable");
			java.lang.reflect.Field field = c.getDeclaredField(id);
			// The field must hold an int; reflection returns it boxed as Integer, and any failure
			// is logged and leaves 0.
			ret = (Integer) field.get(null);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return ret;
	}

	public Drawable getDrawableByName(String resName) {
		Drawable ret = null;
		try {
			// Lollipop and newer use Context.getDrawable, and Jelly Bean through KitKat use the
			// Resources call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ret = mContext.getDrawable(getInstance().getDrawableIdByName(resName));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ret = mContext.getResources().getDrawable(getInstance().getDrawableIdByName(resName));
			} else {
				int resourceId;
				synchronized (ResourceUtil2.class) {
					if (null == typedValue) {
						typedValue = new TypedValue();
					}
					// Older versions resolve the value with reference resolution turned on, so the
					// id of the final drawable behind any alias is read before loading.
					mContext.getResources().getValue(getInstance().getDrawableIdByName(resName), typedValue, true);
					resourceId = typedValue.resourceId;
				}
				ret = mContext.getResources().getDrawable(resourceId);
			}
		} catch (Exception e) {
			// Any failure, including an unknown name that yields id 0, is printed and null is
			// returned.
			e.printStackTrace();
		}
		return ret;
	}

	public Drawable getDrawableById(int resId) {
		Drawable ret = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ret = mContext.getDrawable(resId);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ret = mContext.getResources().getDrawable(resId);
			} else {
				int resourceId;
				synchronized (ResourceUtil2.class) {
					if (null == typedValue) {
						typedValue = new TypedValue();
					}
					mContext.getResources().getValue(resId, typedValue, true);
					resourceId = typedValue.resourceId;
				}
				ret = mContext.getResources().getDrawable(resourceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
