package app.graph.view;

/**
 * Part of a node configuration. NodeRealizerConfigs stores and returns it by its class key; no
 * code here calls into it.
 */
public interface Ui {
}
