/*
 * Reads a JSON array of component entries from an app asset, turns each object into a
 * ComponentParent, and merges a server list onto a local list. getJson joins the asset's lines
 * into one string, analysisNetworkData parses that string, and sycToServer walks the server list
 * to build the result. Read errors are logged and leave whatever text was read, and a parse error
 * is logged and yields an empty list, so callers never see an exception from these steps.
 */
package com.norvonix.primary.component;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonFileReader {


	/**
	 * In sycToServer, server entries with this type are merged onto the local entry with the same
	 * identify.
	 */
	public static String NATIVE = "native";

	/**
	 * In sycToServer, server entries with this type go into the result as they are.
	 */
	public static String WEB = "web";

	public static String getJson(Context context, String fileName) {

		StringBuilder stringBuilder = new StringBuilder();

		AssetManager assetManager = context.getAssets();
		try (BufferedReader bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)))) {
			String line;
			while ((line = bf.readLine()) != null) {
				// readLine drops line breaks, so the lines are joined with nothing between them;
				// for JSON text that only removes whitespace between tokens.
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			// A missing asset or a failed read ends here, and the method returns the text read so
			// far, which may be "".
			Log.d("norvonix", e.toString());
		}

		return stringBuilder.toString();

	}

	public static ArrayList<ComponentParent> analysisNetworkData(String json) {
		ArrayList<ComponentParent> data = new ArrayList<ComponentParent>();

		try {
			// An empty or non-array string throws here, so a missing asset gives an empty list.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// [
				// {"identify":"parentinoutlist","icon":"iconmustmore.jpg","type":"native","selectedIcon":"","desc":"","webUrl":"","name":"textinoutlist","visiable":true},
				// {"identify":"parentgrowthrecord","icon":"icongrowthrecord.jpg","type":"native","selectedIcon":"","desc":"","webUrl":"","name":"textgrowthrecord","visiable":true}
				// ]

				JSONObject obj = array.optJSONObject(i);
				// Elements that are not objects come back null from optJSONObject and are skipped.
				if (obj != null) {
					ComponentParent componentParent = new ComponentParent();
					// 格式化数据
					componentParent.setIdentify(obj.optString("identify"));
					componentParent.setIcon(obj.optString("icon"));
					componentParent.setType(obj.optString("type"));
					componentParent.setSelectedIcon(obj
							.optString("selectedIcon"));
					componentParent.setDesc(obj.optString("desc"));
					String web = obj.optString("webUrl");
					componentParent.setWebUrl(web);
					componentParent.setName(obj.optString("name"));
					// A missing key reads as false, and sycToServer drops entries that are not
					// visible.
					componentParent.setVisiable(obj.optBoolean("visiable"));
					componentParent.setVip(obj.optBoolean("vip"));
					
					
					// Nested modules are kept as JSON text so that analysisNetworkData can parse
					// them again later; without the key, modules stays null.
					if (obj.optJSONArray("modules") != null) {
						String modulesString = obj.optJSONArray("modules").toString();
						componentParent.setModules(modulesString);
						
					}
					// A missing sort reads as 0, which sycToServer treats as no server value.
					componentParent.setSort(obj.optLong("sort"));
					componentParent.setModuleClassname(obj.optString("moudleClassname"));

					data.add(componentParent);
				}

			}
		} catch (JSONException e) {
			Log.d("norvonix", e.toString());
		}

		return data;
	}

	/**
	 * 同步从服务器查询回来的数据
	 * 
	 * @param all
	 * @param servers
	 */
	public static ArrayList<ComponentParent> sycToServer(ArrayList<ComponentParent> all, ArrayList<ComponentParent> servers) {
		ArrayList<ComponentParent> data = new ArrayList<ComponentParent>();
		// The result follows the server order. Invisible entries, types other than native and web,
		// and local entries with no server match are all left out.
		for (ComponentParent server : servers) {
			if (server.isVisiable()) {
				if (NATIVE.equals(server.getType())) {
					// The loop has no break, so every local entry with a matching identify is
					// updated and added.
					for (ComponentParent local: all) {
						if (local.getIdentify().equals(server.getIdentify())) {
							// Empty or null server values leave the local value in place. For
							// example, a server entry with name "" and sort 5, matched to a local
							// entry with name "x" and sort 1, gives name "x" and sort 5.
							if (server.getSelectedIcon() != null && !server.getSelectedIcon().equals("")) {
								// Changes the object held in the caller's list as well as the one
								// added to the result.
								local.setSelectedIcon(server.getSelectedIcon());
								
							}
							if (server.getDesc() != null && !server.getDesc().equals("")) {
								local.setDesc(server.getDesc());
								
							}
							
							if (server.getWebUrl() != null && !server.getWebUrl().equals("")) {
								local.setWebUrl(server.getWebUrl());
								
							}
							
							if (server.getName() != null && !server.getName().equals("")) {
								local.setName(server.getName());
								
							}
							
							if (server.getSort() != 0) {
								local.setSort(server.getSort());
								
							}
							
							if (server.getModules() != null && !server.getModules().equals("")) {
								local.setModules(server.getModules());
								
							}
							
							
							// Unlike the other fields, vip is always copied, even when it is
							// false.
							local.setVip(server.isVip());
							
						
							local.setVisiable(true);
							data.add(local);
							
						}
					}
				} else if(WEB.equals(server.getType())) {
					data.add(server);
				}
			}
			
		}
		return data;
	}

}
