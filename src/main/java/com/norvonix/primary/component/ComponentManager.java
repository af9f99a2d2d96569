/*
 * Builds sorted component lists by combining entries defined in local assets with server data.
 * Each sync method loads a full local list from an asset, parses the server JSON, passes both to
 * AppJsonFileReader.sycToServer and sorts the result by sort value. The sycToParent methods look
 * up a parent by its module class name, take that parent's stored modules text as the server list,
 * and pick the local asset by app type. getAppModulesByNet only starts the HTTP request, and the
 * caller's handler receives the response.
 */
package com.norvonix.primary.component;

import android.content.Context;

import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;

import java.util.ArrayList;
import java.util.Collections;

public class ComponentManager {
	
	/**
	 * Used both to open assets and to send the HTTP request.
	 */
	private Context managerContext;
	
	public ComponentManager(Context context) {
		managerContext = context;
	}

	/**
	 * filename is an asset path. A missing file or text that is not an array gives an empty list.
	 */
	public  ArrayList<ComponentParent> getComponents(String filename) {
		
		String jsonStr = AppJsonFileReader.getJson(managerContext, filename);
		return  AppJsonFileReader.analysisNetworkData(jsonStr);
	
	}
	
	/**
	 * 测试数据
	 * @param serverJson
	 * @return
	 */
	public ArrayList<ComponentParent> sycToServerTest(String serverJson) {    

		// The argument is an asset name, not JSON text, so the server data here also comes from
		// assets.
		ArrayList<ComponentParent> all =  getComponents("alltabs.json");
		
		String serverJson1 = AppJsonFileReader.getJson(managerContext, serverJson);
			

		ArrayList<ComponentParent> servers =  AppJsonFileReader.analysisNetworkData(serverJson1);
		
		ArrayList<ComponentParent> test = AppJsonFileReader.sycToServer(all, servers);

		// Collections.sort is stable, so entries with equal sort values keep their server order.
		Collections.sort(test);
		
		return test;
		
			
	}

	/**
	 * jsonarray服务器数据类型
	 * @param serverJson
	 * @return
	 */
	public  ArrayList<ComponentParent> sycToServer(String serverJson) {
		// Always merges against alltabs.json, whatever the app type.
		ArrayList<ComponentParent> all =  getComponents("alltabs.json");

		ArrayList<ComponentParent> servers =  AppJsonFileReader.analysisNetworkData(serverJson);
		
		ArrayList<ComponentParent> test = AppJsonFileReader.sycToServer(all, servers);

		Collections.sort(test);
		
		return test;
		
	}
	
	
	public ArrayList<ComponentParent> getAllServerModules() {
		ArrayList<ComponentParent> all = new ArrayList<ComponentParent>();
		// Puts each parent's children one after another in parent order. The children are not
		// merged with local data and not sorted.
		for (ComponentParent cp : UserDataManager.getInstance().getComponentParents()){
			
			
			all.addAll(AppJsonFileReader.analysisNetworkData(cp.getModules()));
			
	
		
		}
		return all;
	}
	
	/**
	 * 配置单级模块
	 * @param moduleClassName
	 * @return
	 */
	public ArrayList<ComponentParent> sycToParent(String moduleClassName) {
		
		ComponentParent  parent = null;
		// The first parent whose module class name equals the argument is used. With no match, the
		// result is an empty list.
		for (ComponentParent cp : UserDataManager.getInstance().getComponentParents()) {
			if (moduleClassName.equals(cp.getModuleClassName())) {
				parent = cp;
				break;
			}
		}
		if (parent==null) {
			return new ArrayList<ComponentParent>();
		}
		
		ArrayList<ComponentParent> children = AppJsonFileReader.analysisNetworkData(parent.getModules());
		
		String alllocalfile ;
		// App types 1 and 2 both use the teacher file, and any other value uses the student file.
		if (UserDataManager.getInstance().getAppType() == 1) {
			alllocalfile = "allteacher.json";
		} else if (UserDataManager.getInstance().getAppType() == 2) {
			alllocalfile = "allteacher.json";
		} else {
			alllocalfile = "allstudent.json";
		}
		
		ArrayList<ComponentParent> all = getComponents(alllocalfile);
		
		// The children act as the server list here, so only visible children survive: native ones
		// that have a match in the local file, and web ones.
		ArrayList<ComponentParent> concat = AppJsonFileReader.sycToServer(all, children);
		//排序
		Collections.sort(concat);
		
		return concat;
	}
	
	/**
	 * 配置单级模块
	 * @param moduleClassName
	 * @param allCompnentParents 数据从上面传下来
	 * @return
	 */
	public ArrayList<ComponentParent> sycToParent(String moduleClassName, ArrayList<ComponentParent> allCompnentParents) {
		
		// Same steps as the single-argument version, but it searches the list passed in instead of
		// UserDataManager's parents.
		ComponentParent  parent = null;
		for (ComponentParent cp : allCompnentParents) {
			if (moduleClassName.equals(cp.getModuleClassName())) {
				parent = cp;
				break;
			}
		}
		if (parent==null) {
			return new ArrayList<ComponentParent>();
		}
		
		ArrayList<ComponentParent> children = AppJsonFileReader.analysisNetworkData(parent.getModules());
		
		String alllocalfile ;
		if (UserDataManager.getInstance().getAppType() == 1) {
			alllocalfile = "allteacher.json";
		} else if (UserDataManager.getInstance().getAppType() == 2) {
			alllocalfile = "allteacher.json";
		} else {
			alllocalfile = "allstudent.json";
		}
		ArrayList<ComponentParent> all = getComponents(alllocalfile);
		
		ArrayList<ComponentParent> concat = AppJsonFileReader.sycToServer(all, children);
		//排序
		Collections.sort(concat);
		
		return concat;
	}
	
	
	
	
	public void getAppModulesByNet(MyJsonResponse myJsonResponse) {

		Long schoolid = UserDataManager.getInstance().getCurrentSchoolId();
		int role = UserDataManager.getInstance().getAppType();
		long accountId = UserDataManager.getInstance().getUser().account_id;
		
		String url = Macro.getModules + "?schoolId=" + schoolid +"&roleType=" + role + "&accountId=" + accountId + "&version=1";
		
		// The call returns at once, and the result is delivered to myJsonResponse.
		MyAsyncHttpClient.get(managerContext,  url, myJsonResponse);
	}
	
	
}
