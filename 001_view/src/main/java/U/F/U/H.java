package U.F.U;

/**
 * Style part of a node configuration.
 */
public interface H {
}
