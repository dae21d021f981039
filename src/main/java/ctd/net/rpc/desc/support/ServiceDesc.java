/*
 * Describes one service: its id, its methods and its string parameters. The methods are held in a
 * Methods object that answers lookups by desc text and by name plus arguments. getDesc writes
 * these three as JSON with a fixed key order, and parse rebuilds a description from that text, so
 * two descriptions compare equal when their texts match. Provider urls and the ACL lists are kept
 * beside them, change at runtime, and are left out of the text and of equality.
 */
package ctd.net.rpc.desc.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctd.net.rpc.desc.AbstractDescription;
import ctd.util.ClassHelper;
import ctd.util.acl.ACListType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务描述: id, methods and parameters travel as the desc text kept in the registry; provider
 * urls and ACL come from the registry's child nodes.
 */
public class ServiceDesc extends AbstractDescription {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Null until setMethods runs; every method lookup and getDesc go through it.
	 */
	private Methods methods;

	private Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * Copy-on-write, so readers iterate a stable snapshot while updateProviderUrls changes the
	 * list.
	 */
	private final List<ProviderUrl> providerUrls = new CopyOnWriteArrayList<ProviderUrl>();

	private final Map<ACListType, List<String>> acl = new EnumMap<ACListType, List<String>>(ACListType.class);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	protected void setMethods(List<MethodDesc> ls) {
		this.methods = new Methods(ls);
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public MethodDesc getMethodByDesc(String desc) {
		return methods.getMethodByDesc(desc);
	}

	public MethodDesc getCompatibleMethod(String methodName, Object[] args) {
		return methods.getCompatibleMethod(methodName, args);
	}

	/**
	 * e.g. {"id":"hello.echoBean","methods":[{"name":"add","parameters":["int","int"]}],"parameters":{}}
	 */
	public String getDesc() {
		JSONArray ms = new JSONArray();
		for (MethodDesc m : methods.getMethods()) {
			List<String> types = new ArrayList<String>();
			for (ParameterDesc p : m.getParameters()) {
				types.add(p.getTypeClassName());
			}
			// An ordered JSONObject keeps keys in insertion order, so the same service always
			// yields the same text.
			JSONObject mo = new JSONObject(true);
			mo.put("name", m.getName());
			mo.put("parameters", types);
			ms.add(mo);
		}
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("methods", ms);
		// TreeMap sorts the keys, so equal parameter maps give equal text whatever their HashMap
		// order.
		o.put("parameters", new TreeMap<String, String>(parameters));
		return o.toJSONString();
	}

	public static ServiceDesc parse(String desc) throws ClassNotFoundException {
		JSONObject o = JSON.parseObject(desc);
		ServiceDesc service = new ServiceDesc();
		service.setId(o.getString("id"));
		List<MethodDesc> ls = new ArrayList<MethodDesc>();
		for (Object m : o.getJSONArray("methods")) {
			JSONObject mo = (JSONObject) m;
			List<ParameterDesc> ps = new ArrayList<ParameterDesc>();
			for (String type : mo.getJSONArray("parameters").toJavaList(String.class)) {
				ps.add(new ParameterDesc(ClassHelper.forName(type)));
			}
			// Methods built here have no java.lang.reflect.Method, so they serve lookup and
			// matching, not invoke.
			ls.add(new MethodDesc(mo.getString("name"), ps));
		}
		service.setMethods(ls);
		Map<String, String> parameters = new HashMap<String, String>();
		JSONObject po = o.getJSONObject("parameters");
		for (String key : po.keySet()) {
			parameters.put(key, po.getString(key));
		}
		service.setParameters(parameters);
		return service;
	}

	public List<ProviderUrl> getProviderUrls() {
		return providerUrls;
	}

	/**
	 * Keeps the urls already held (with their statistics), adds the new ones and drops the
	 * ones gone. Each url gets this service's id as its beanName.
	 */
	public synchronized void updateProviderUrls(List<ProviderUrl> urls) {
		for (ProviderUrl url : urls) {
			url.setBeanName(id);
		}
		// Keeps the held urls that are also in the new list, as their own objects. E.g. held [a,b]
		// and new [b,c] leave [b], then c is added to give [b,c].
		providerUrls.retainAll(urls);
		for (ProviderUrl url : urls) {
			if (!providerUrls.contains(url)) {
				providerUrls.add(url);
			}
		}
	}

	public void removeProviderUrl(ProviderUrl url) {
		providerUrls.remove(url);
	}

	public void updateACL(ACListType type, List<String> ls) {
		// A null list is stored as empty, so getACL never hands back null.
		acl.put(type, ls == null ? Collections.<String>emptyList() : ls);
	}

	public List<String> getACL(ACListType type) {
		return acl.getOrDefault(type, Collections.<String>emptyList());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ServiceDesc))
			return false;
		return getDesc().equals(((ServiceDesc) o).getDesc());
	}

	@Override
	public int hashCode() {
		// Matches equals, but both rebuild the JSON text on each call, and the hash changes if id,
		// methods or parameters change while the object sits in a hash set or map.
		return getDesc().hashCode();
	}
}
