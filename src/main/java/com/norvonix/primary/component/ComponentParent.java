/*
 * Holds one component entry as parsed from JSON, with its display, routing and ordering fields.
 * compareTo looks only at sort, so Collections.sort orders entries by ascending sort value.
 * getModuleClass, geticonID and getTextID resolve stored names at call time through reflection and
 * give null or 0 when a name does not resolve. equals and hashCode keep object identity, so two
 * entries with the same identify are still different objects.
 */
package com.norvonix.primary.component;

import android.util.Log;

import com.norvonix.primary.R;

import java.lang.reflect.Field;

public class ComponentParent implements Comparable<ComponentParent> {

	// "identify":"parentmainpresident",
	// "icon":"parentmainpresident.jpg",  图标 
	// "type":"native", native 和 web
	// "selectedIcon":"", 示例：点击图标
	// "desc":"", 示例：描述
	// "webUrl":"", 示例：如果是web 网址
	// "name":"企业管理2", 示例: 名字为中文
	// "visiable":true  false 不显示 true 显示
	
	private long sort;
	
	/**
	 * The key that sycToServer uses to match a server entry to a local one.
	 */
	private String identify;
	
	private String moduleClassname;
	
	private String icon;
	
	private String type; // native 和 web
	
	private String selectedIcon; //示例：点击图标
	
	private String desc; //示例：描述
	
	private String webUrl; // 示例：如果是web 网址
	
	private String name; // 示例: 名字为中文

	/**
	 * JSON text of a nested array, parsed again by analysisNetworkData.
	 */
	private String modules; // modules
	
	private boolean visiable = false;  //false 不显示 true 显示
	
	private boolean isVip;
	
	
	 public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public String getIdentify() {
		return identify;
	}

	public String getModules() {
		return modules;
	}

	public void setModules(String modules) {
		this.modules = modules;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getModuleClassname() {
		return moduleClassname;
	}

	public void setModuleClassname(String moduleClassname) {
		this.moduleClassname = moduleClassname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSelectedIcon() {
		return selectedIcon;
	}

	public void setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
	}

	/**
	 * Leaves modules null; only the setter fills it.
	 */
	public ComponentParent(long sort, String identify, String moduleClassname,
			String icon, String type, String selectedIcon, String desc,
			String webUrl, String name, boolean visiable, boolean isVip) {
		super();
		this.sort = sort;
		this.identify = identify;
		this.moduleClassname = moduleClassname;
		this.icon = icon;
		this.type = type;
		this.selectedIcon = selectedIcon;
		this.desc = desc;
		this.webUrl = webUrl;
		this.name = name;
		this.visiable = visiable;
		this.isVip = isVip;
	}

	public ComponentParent() {
	}

	// 获取模块动态类
	@SuppressWarnings("rawtypes")
	public Class getModuleClass() {
		Class m;
		try {
			if (moduleClassname == null) {
				return null;
			}
			// Parsed entries hold "" rather than null when the key is absent; Class.forName("")
			// throws, so the result is null.
			m = Class.forName(moduleClassname);
		} catch (ClassNotFoundException e) {
			Log.d("norvonix", e.toString());

			m = null;
		}
		return m;
	}
	
	public String getModuleClassName() {
		return moduleClassname;
	}


	/**
	 * 动态加载图标的
	 * 
	 * @return
	 */
	public int geticonID() {
		int r_id = 0;

		try {
			Field field = R.drawable.class.getField(icon);
			// The field is static, so getInt ignores the object passed to it.
			r_id = field.getInt(field.getName());
		} catch (Exception e) {
			Log.e("norvonix", "PICTURE NOT FOUND");
		}
		return r_id;
	}

	/**
	 * 动态加载中文字符的
	 * 
	 * @return
	 */
	public int getTextID() {
		int r_id = 0;

		try {
			Field field = R.string.class.getField(name);
			// Same lookup as geticonID, but in R.string and keyed by name.
			r_id = field.getInt(field.getName());
		} catch (Exception e) {
			Log.e("norvonix", "STRING NOT FOUND");
		}
		return r_id;
	}
	
	/**
	 * Uses comparisons instead of subtracting, so a long difference cannot overflow an int. For
	 * example, sort 3 against 10 gives -1.
	 */
	@Override
	public int compareTo(ComponentParent another) {
		
		// Equal sorts compare as 0, so their relative order is kept by a stable sort.
		return getSort() < another.getSort() ? -1 : (getSort() == another.getSort() ? 0 : 1);
	}

	/**
	 * compareTo returning 0 does not make two entries equal.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}


	public boolean STATE_VISIBLE = true;   //内容展示

	public boolean STATE_DEFAULT = false;  //默认
}
