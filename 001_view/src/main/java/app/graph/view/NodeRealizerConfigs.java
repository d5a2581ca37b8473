/*
 * Registry of named node configurations, each a NodeConfig holding a fixed set of parts keyed by
 * Class objects resolved through NodeRealizer.loadClass. Callers fill a map from createMap and
 * register it with putConfig. Later they read single parts with getConfigPart, or attach a whole
 * configuration to a realizer with applyConfig. Attaching or replacing a realizer's configuration
 * runs refreshNode, which lets the configuration's listener adjust the realizer before its state
 * is refreshed and it is repainted.
 */
package app.graph.view;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NodeRealizerConfigs {
	/**
	 * Not stored in configs, so it is absent from getConfigNames and unreachable through
	 * getConfig.
	 */
	private final NodeConfig defaultConfig = new NodeConfig("DEFAULT");
	
	Map configs;
	Set configNames;
	
	NodeRealizerConfigs() {
		configs = new HashMap();
		// Live read-only view of the key set: it follows later puts and removes, but callers
		// cannot change the registry through it.
		configNames = Collections.unmodifiableSet(configs.keySet());
	}
	
	public Map createMap() {
		return new HashMap();
	}
	
	/**
	 * An existing name is replaced; realizers already holding the old NodeConfig keep it.
	 */
	public void putConfig(String name, Map parts) {
		NodeConfig config = createConfig(name, parts);
		configs.put(name, config);
	}
	
	/**
	 * Keys match by Class identity; an unknown name or unrecognized key gives null.
	 */
	public Object getConfigPart(String configName, Class key) {
		NodeConfig config = (NodeConfig)configs.get(configName);
		if(config == null) {
			return null;
		}else if(key == NodeRealizer.loadClass("U.F.qS")) {
			return config.painter;
		}else if(key == NodeRealizer.loadClass("U.F.Ui")) {
			return config.factory;
		}else if(key == NodeRealizer.loadClass("U.F.wG")) {
			return config.labelModel;
		}else if(key == NodeRealizer.loadClass("U.F._F")) {
			return config.portModel;
		}else if(key == NodeRealizer.loadClass("U.F.HD")) {
			return config.decorator;
		}else if(key == NodeRealizer.loadClass("U.F.F9")) {
			return config.sizeModel;
		}else if(key == NodeRealizer.loadClass("U.F.I_")) {
			return config.editor;
		}else if(key == NodeRealizer.loadClass("U.F.Fk")) {
			return config.handler;
		}else if(key == NodeRealizer.loadClass("U.F._K")) {
			return config.painterSet;
		}else if(key == NodeRealizer.loadClass("U.F.U4")) {
			return config.bounds;
		}else if(key == NodeRealizer.loadClass("U.F.Hl")) {
			return config.tooltip;
		}else if(key == NodeRealizer.loadClass("U.F.U.H")) {
			return config.style;
		}else if(key == NodeRealizer.loadClass("U.F.Ix")) {
			return config.shape;
		}else if(key == NodeRealizer.loadClass("U.F.V")) {
			return config.listener;
		}else if(key == NodeRealizer.loadClass("U.F.P")) {
			return config.point;
		}else if(key == NodeRealizer.loadClass("U.F._x")) {
			return config.overlay;
		}else if(key == NodeRealizer.loadClass("U.F.IZ")) {
			return config.extra;
		}else{
			return null;
		}
	}
	
	NodeConfig getDefaultConfig() {
		return defaultConfig;
	}
	
	NodeConfig getConfig(String name) {
		NodeConfig config = (NodeConfig) configs.get(name);
		if (config == null) {
			// Unlike getConfigPart, an unknown name is an error here, thrown before any realizer
			// is touched.
			throw new IllegalArgumentException("Given configuration for GenericNodeRealizer does not exist: \"" + name + "\"");
		}
		return config;
	}
	
	public void applyConfig(NodeRealizer cfgRealizer, String configurationName) {
		NodeConfig config = getConfig(configurationName);
		// The identity check skips the refresh when the realizer already uses this exact
		// NodeConfig.
		if (cfgRealizer.config != config) {
			cfgRealizer.config = config;
			refreshNode(cfgRealizer);
		}
	}
	
	public Set getConfigNames() {
		return configNames;
	}
	
	public void removeConfig(String configName) {
		configs.remove(configName);
	}
	
	static void refreshNode(NodeRealizer realizer) {
		V cl = realizer.config.listener;
		if (cl != null) {
			cl.configure(realizer);
		}
		realizer.refreshState();
		realizer.repaint();
	}
	
	static void setNodeConfig(NodeRealizer realizer, String name, Map parts) {
		// The config built here is not registered, and the refresh always runs.
		realizer.config = createConfig(name, parts);
		refreshNode(realizer);
	}
	
	private static NodeConfig createConfig(String name, Map parts) {
		NodeConfig config = new NodeConfig(name);
		// Absent keys leave a part null; a value of the wrong type throws ClassCastException.
		config.painter = (qS) parts.get(NodeRealizer.loadClass("U.F.qS"));
		config.factory = (Ui) parts.get(NodeRealizer.loadClass("U.F.Ui"));
		config.labelModel = (wG) parts.get(NodeRealizer.loadClass("U.F.wG"));
		config.portModel = (_F) parts.get(NodeRealizer.loadClass("U.F._F"));
		config.decorator = (HD) parts.get(NodeRealizer.loadClass("U.F.HD"));
		config.sizeModel = (F9) parts.get(NodeRealizer.loadClass("U.F.F9"));
		config.editor = (I_) parts.get(NodeRealizer.loadClass("U.F.I_"));
		config.handler = (Fk) parts.get(NodeRealizer.loadClass("U.F.Fk"));
		config.painterSet = (_K) parts.get(NodeRealizer.loadClass("U.F._K"));
		config.bounds = (U4) parts.get(NodeRealizer.loadClass("U.F.U4"));
		config.tooltip = (Hl) parts.get(NodeRealizer.loadClass("U.F.Hl"));
		config.style = (U.F.U.H) parts.get(NodeRealizer.loadClass("U.F.U.H"));
		config.shape = (Ix) parts.get(NodeRealizer.loadClass("U.F.Ix"));
		config.listener = (V) parts.get(NodeRealizer.loadClass("U.F.V"));
		config.point = (P) parts.get(NodeRealizer.loadClass("U.F.P"));
		config.overlay = (_x) parts.get(NodeRealizer.loadClass("U.F._x"));
		config.extra = (IZ) parts.get(NodeRealizer.loadClass("U.F.IZ"));
		return config;
	}
}
