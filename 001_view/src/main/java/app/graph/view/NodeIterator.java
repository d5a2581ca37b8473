package app.graph.view;

/**
 * A walk done in steps. advance does one step and returns true once the walk is complete.
 */
interface NodeIterator {
   boolean advance();
}
