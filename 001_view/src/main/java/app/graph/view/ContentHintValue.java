package app.graph.view;

/**
 * Values of CanvasRenderer.CONTENT_HINT. SKETCH paints bodies and lines only; FULL, like no hint,
 * adds labels and bend crosses.
 */
public final class ContentHintValue {
   public static final ContentHintValue FULL = new ContentHintValue();
   public static final ContentHintValue SKETCH = new ContentHintValue();

   private ContentHintValue() {
   }
}
