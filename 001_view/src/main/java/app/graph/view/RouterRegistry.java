/*
 * Keeps named ViewContext configurations for a graph view and applies them to a Context2. register
 * builds a context by looking up sixteen handler objects in a caller's map keyed by Class.
 * getHandler maps a Class back to the field that holds that handler. applyConfig installs a
 * registered context on a Context2 and refreshes it. Every Class key is resolved lazily through
 * Context2.loadClass and cached in a static Context2 field, so all methods share the same Class
 * objects, and createDefaultHandlers yields the two handlers that register insists on.
 */
package app.graph.view;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Instances come only from the two constructors at the bottom; the private one does all setup and
 * the other delegates to it.
 */
public final class RouterRegistry {

    /**
     * Built once in the constructor with the name DEFAULT and the default bend and path handlers.
     * It is not placed in configs, so getNames never lists it and neither getHandler nor
     * applyConfig can find it by name.
     */
    private final ViewContext defaultConfig;
    /**
     * Raw map from registration name to ViewContext. Because it is a HashMap, a null name is
     * accepted as a key and registering an existing name replaces the older context.
     */
    Map configs;
    /**
     * Read-only live view over the keys of configs, handed out by getNames. It reflects later
     * register and unregister calls, while add or remove on it throws
     * UnsupportedOperationException.
     */
    Set names;

    private RouterRegistry() {
        // Only the labeler and grid fields of the default context are filled here; every other
        // handler field stays as the ViewContext constructor leaves it.
        defaultConfig = new ViewContext("DEFAULT");
        defaultConfig.labeler = new DefaultBendHandler();
        defaultConfig.grid = new DefaultPathCalculator();
        configs = new HashMap();
        // The view wraps the same map object stored in configs, so configs must not be reassigned
        // later or names would stop tracking registrations.
        names = Collections.unmodifiableSet(configs.keySet());
    }

    /**
     * Returns a fresh mutable map holding a DefaultBendHandler under the bend handler class and a
     * DefaultPathCalculator under the path calculator class, the two entries register checks for.
     * For example, register("x", createDefaultHandlers()) passes validation and leaves the other
     * fourteen handler fields of context x null.
     */
    public Map createDefaultHandlers() {
        Map handlers = new HashMap();
        Class bendHandlerType;
        try {
            // Resolve the class on first need, then reuse the cached Class from Context2. register
            // and getHandler read and fill the same static fields, so whichever method runs first
            // does the loading.
            if (Context2.bendHandlerClass == null) {
                bendHandlerType = Context2.bendHandlerClass = Context2.loadClass("U.F.Jo");
            } else {
                bendHandlerType = Context2.bendHandlerClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class pathCalculatorType;
        try {
            // Each call creates new handler instances, so two maps returned by this method never
            // share handler objects.
            handlers.put(bendHandlerType, new DefaultBendHandler());
            if (Context2.pathCalculatorClass == null) {
                pathCalculatorType = Context2.pathCalculatorClass = Context2.loadClass("U.F.k4");
            } else {
                pathCalculatorType = Context2.pathCalculatorClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        // The path calculator entry is added only after the second class lookup succeeds; if
        // loading throws, the partly built map is dropped with the exception.
        handlers.put(pathCalculatorType, new DefaultPathCalculator());
        return handlers;
    }

    /**
     * Builds a ViewContext named by string, fills each handler field with the map value stored
     * under that field's Class, then validates the context and stores it under string. A key
     * missing from the map leaves its field null, and a value of the wrong type under a key fails
     * its cast with ClassCastException. Only values stored under the exact Class objects loaded
     * here are found.
     */
    public void register(String string, Map map) {
        ViewContext viewContext = new ViewContext(string);
        Class portType;
        try {
            if (Context2.portClass == null) {
                portType = Context2.portClass = Context2.loadClass("U.F.JJ");
            } else {
                portType = Context2.portClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class nodeType;
        try {
            // Each value goes into the field paired with its type in this method: the Port into
            // model, and further down the PathCalculator into grid, the BendHandler into labeler
            // and the Waypoint into styles.
            viewContext.model = (Port) map.get(portType);
            if (Context2.nodeClass == null) {
                nodeType = Context2.nodeClass = Context2.loadClass("U.F.rK");
            } else {
                nodeType = Context2.nodeClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class edgeType;
        try {
            viewContext.node = (Node2) map.get(nodeType);
            if (Context2.edgeClass == null) {
                edgeType = Context2.edgeClass = Context2.loadClass("U.F.F");
            } else {
                edgeType = Context2.edgeClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class gridType;
        try {
            viewContext.hitTester = (Edge) map.get(edgeType);
            if (Context2.gridClass == null) {
                gridType = Context2.gridClass = Context2.loadClass("U.F.wD");
            } else {
                gridType = Context2.gridClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class obstacleType;
        try {
            viewContext.editor = (Grid) map.get(gridType);
            if (Context2.obstacleClass == null) {
                obstacleType = Context2.obstacleClass = Context2.loadClass("U.F.Hq");
            } else {
                obstacleType = Context2.obstacleClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class pathCalculatorType;
        try {
            viewContext.painter = (Obstacle) map.get(obstacleType);
            if (Context2.pathCalculatorClass == null) {
                pathCalculatorType = Context2.pathCalculatorClass = Context2.loadClass("U.F.k4");
            } else {
                pathCalculatorType = Context2.pathCalculatorClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class boundsType;
        try {
            viewContext.grid = (PathCalculator) map.get(pathCalculatorType);
            if (Context2.boundsClass == null) {
                boundsType = Context2.boundsClass = Context2.loadClass("U.F.HQ");
            } else {
                boundsType = Context2.boundsClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class layerType;
        try {
            viewContext.router = (Bounds) map.get(boundsType);
            if (Context2.layerClass == null) {
                layerType = Context2.layerClass = Context2.loadClass("U.F.UT");
            } else {
                layerType = Context2.layerClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class segmentType;
        try {
            viewContext.handles = (Layer) map.get(layerType);
            if (Context2.segmentClass == null) {
                segmentType = Context2.segmentClass = Context2.loadClass("U.F.HE");
            } else {
                segmentType = Context2.segmentClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class cornerType;
        try {
            viewContext.overview = (Segment) map.get(segmentType);
            if (Context2.cornerClass == null) {
                cornerType = Context2.cornerClass = Context2.loadClass("U.F.Hj");
            } else {
                cornerType = Context2.cornerClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class bendHandlerType;
        try {
            viewContext.tooltip = (Corner) map.get(cornerType);
            if (Context2.bendHandlerClass == null) {
                bendHandlerType = Context2.bendHandlerClass = Context2.loadClass("U.F.Jo");
            } else {
                bendHandlerType = Context2.bendHandlerClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class labelType;
        try {
            // labeler and grid are the two fields validated before the context is stored.
            viewContext.labeler = (BendHandler) map.get(bendHandlerType);
            if (Context2.labelClass == null) {
                labelType = Context2.labelClass = Context2.loadClass("U.F.bU");
            } else {
                labelType = Context2.labelClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class routeType;
        try {
            viewContext.viewport = (Label) map.get(labelType);
            if (Context2.routeClass == null) {
                routeType = Context2.routeClass = Context2.loadClass("U.F.U9");
            } else {
                routeType = Context2.routeClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class waypointType;
        try {
            viewContext.selector = (Route) map.get(routeType);
            if (Context2.waypointClass == null) {
                waypointType = Context2.waypointClass = Context2.loadClass("U.F.rO");
            } else {
                waypointType = Context2.waypointClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class regionType;
        try {
            viewContext.styles = (Waypoint) map.get(waypointType);
            if (Context2.regionClass == null) {
                regionType = Context2.regionClass = Context2.loadClass("U.F.Ip");
            } else {
                regionType = Context2.regionClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class pathType;
        try {
            viewContext.tools = (Region) map.get(regionType);
            if (Context2.pathClass == null) {
                pathType = Context2.pathClass = Context2.loadClass("U.F.H9");
            } else {
                pathType = Context2.pathClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        try {
            viewContext.listeners = (Path) map.get(pathType);
            // The checks run only after all sixteen lookups and before the put. A rejected
            // registration throws IllegalArgumentException and leaves configs untouched, including
            // any context already stored under the same name.
            if (viewContext.grid == null) {
                throw new IllegalArgumentException("Need PathCalculator instance!");
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        try {
            if (viewContext.labeler == null) {
                throw new IllegalArgumentException("Need BendHandler instance!");
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        // Replaces any earlier context with the same name; nothing here reaches a Context2 that
        // already applied the older context.
        this.configs.put(string, viewContext);
    }

    /**
     * Returns the handler stored under type in the context named string. It returns null when no
     * context has that name, when type is not one of the sixteen handler classes, or when that
     * handler was not supplied at registration. Matching is by identity, so passing a subclass or
     * interface of a handler class yields null.
     */
    public Object getHandler(String string, Class type) {
        ViewContext vc = (ViewContext) this.configs.get(string);
        Class portType;
        try {
            // An unknown name returns before any class is loaded.
            if (vc == null) {
                return null;
            }
            try {
                if (Context2.portClass == null) {
                    portType = Context2.portClass = Context2.loadClass("U.F.JJ");
                } else {
                    portType = Context2.portClass;
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                throw illegalArgumentException;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class nodeType;
        try {
            // Classes are tested in the same order that register fills them, and each one is
            // loaded only if no earlier class matched. A query for the port class therefore never
            // triggers loading of any later class.
            if (type == portType) {
                return vc.model;
            }
            if (Context2.nodeClass == null) {
                nodeType = Context2.nodeClass = Context2.loadClass("U.F.rK");
            } else {
                nodeType = Context2.nodeClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class edgeType;
        try {
            if (type == nodeType) {
                return vc.node;
            }
            if (Context2.edgeClass == null) {
                edgeType = Context2.edgeClass = Context2.loadClass("U.F.F");
            } else {
                edgeType = Context2.edgeClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class gridType;
        try {
            if (type == edgeType) {
                return vc.hitTester;
            }
            if (Context2.gridClass == null) {
                gridType = Context2.gridClass = Context2.loadClass("U.F.wD");
            } else {
                gridType = Context2.gridClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class obstacleType;
        try {
            if (type == gridType) {
                return vc.editor;
            }
            if (Context2.obstacleClass == null) {
                obstacleType = Context2.obstacleClass = Context2.loadClass("U.F.Hq");
            } else {
                obstacleType = Context2.obstacleClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class pathCalculatorType;
        try {
            if (type == obstacleType) {
                return vc.painter;
            }
            if (Context2.pathCalculatorClass == null) {
                pathCalculatorType = Context2.pathCalculatorClass = Context2.loadClass("U.F.k4");
            } else {
                pathCalculatorType = Context2.pathCalculatorClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class boundsType;
        try {
            // For contexts added through register this result is non-null, since register rejects
            // contexts without a path calculator; the same holds for the bend handler class below.
            if (type == pathCalculatorType) {
                return vc.grid;
            }
            if (Context2.boundsClass == null) {
                boundsType = Context2.boundsClass = Context2.loadClass("U.F.HQ");
            } else {
                boundsType = Context2.boundsClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class layerType;
        try {
            if (type == boundsType) {
                return vc.router;
            }
            if (Context2.layerClass == null) {
                layerType = Context2.layerClass = Context2.loadClass("U.F.UT");
            } else {
                layerType = Context2.layerClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class segmentType;
        try {
            if (type == layerType) {
                return vc.handles;
            }
            if (Context2.segmentClass == null) {
                segmentType = Context2.segmentClass = Context2.loadClass("U.F.HE");
            } else {
                segmentType = Context2.segmentClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class cornerType;
        try {
            if (type == segmentType) {
                return vc.overview;
            }
            if (Context2.cornerClass == null) {
                cornerType = Context2.cornerClass = Context2.loadClass("U.F.Hj");
            } else {
                cornerType = Context2.cornerClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class bendHandlerType;
        try {
            if (type == cornerType) {
                return vc.tooltip;
            }
            if (Context2.bendHandlerClass == null) {
                bendHandlerType = Context2.bendHandlerClass = Context2.loadClass("U.F.Jo");
            } else {
                bendHandlerType = Context2.bendHandlerClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class labelType;
        try {
            if (type == bendHandlerType) {
                return vc.labeler;
            }
            if (Context2.labelClass == null) {
                labelType = Context2.labelClass = Context2.loadClass("U.F.bU");
            } else {
                labelType = Context2.labelClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class routeType;
        try {
            if (type == labelType) {
                return vc.viewport;
            }
            if (Context2.routeClass == null) {
                routeType = Context2.routeClass = Context2.loadClass("U.F.U9");
            } else {
                routeType = Context2.routeClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class waypointType;
        try {
            if (type == routeType) {
                return vc.selector;
            }
            if (Context2.waypointClass == null) {
                waypointType = Context2.waypointClass = Context2.loadClass("U.F.rO");
            } else {
                waypointType = Context2.waypointClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class regionType;
        try {
            if (type == waypointType) {
                return vc.styles;
            }
            if (Context2.regionClass == null) {
                regionType = Context2.regionClass = Context2.loadClass("U.F.Ip");
            } else {
                regionType = Context2.regionClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        Class pathType;
        try {
            if (type == regionType) {
                return vc.tools;
            }
            if (Context2.pathClass == null) {
                pathType = Context2.pathClass = Context2.loadClass("U.F.H9");
            } else {
                pathType = Context2.pathClass;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        try {
            if (type == pathType) {
                return vc.listeners;
            }
            // Any Class that matched none of the sixteen handler classes lands here.
            return null;
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    /**
     * Package-private accessor for the unnamed default context built in the constructor; callers
     * get the live object held in the field.
     */
    ViewContext getDefaultConfig() {
        return this.defaultConfig;
    }

    /**
     * Installs the context registered as string on context2. An unknown name throws
     * IllegalArgumentException with no message. If context2 already uses that exact context, the
     * method returns at once without reinstalling styles or refreshing.
     */
    public void applyConfig(Context2 context2, String string) {
        ViewContext viewContext = (ViewContext) this.configs.get(string);

        try {
            if (viewContext == null) throw new IllegalArgumentException();
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }

        try {
            if (Context2.getConfig(context2) == viewContext) {
                return;
            }
            // The context is set before styles are installed and before the refresh, so both steps
            // see the new configuration through context2.
            Context2.setConfig(context2, viewContext);
            if (Context2.getConfig(context2).styles != null) {
                // styles holds the Waypoint supplied at registration. It is optional, so a context
                // registered without one skips installation.
                Context2.getConfig(context2).styles.install(context2);
            }
            context2.refresh();
            if (!Graph.enabled) {
                return;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns the shared read-only view, not a snapshot, so its contents change as names are
     * registered or removed.
     */
    public Set getNames() {
        return this.names;
    }

    /**
     * Removing a name that is not registered does nothing, and nothing here touches a Context2
     * that already applied the removed context.
     */
    public void unregister(String string) {
        this.configs.remove(string);
    }

    /* synthetic */ RouterRegistry(RouterRegistryBuilder builder) {
        // Delegates so that a RouterRegistry made this way gets the same default context and empty
        // registry as one made by the private constructor.
        this();
    }
}
