/*
 * Tests several view helpers. A label size policy makes a label take its node's size. A settings
 * snapshot restores a style and alignment and then rolls back. Wrapper removal can be undone and
 * the listener sees both events. A failed background task keeps its error and progress. A visited
 * graph refreshes its view when it changes.
 */
package app.graph.view;

import app.graph.task.ProgressInfo;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.*;

class ViewSupportTest {
   @Test
   void sizePolicyGrowsNodeLabelToOwner() {
      NodeLabelItem label = new Graph(0, 0, 60, 30).setLabelText("a");
      FontRenderContext frc = new FontRenderContext(null, false, false);
      new TextBoundsAdjuster().adjustBounds(label, frc);
      // With the default policy, the text "a" is narrower than the 60-wide node.
      assertTrue(label.contentWidth < 60);
      // Under policy 3, the content size becomes the node's 60 by 30.
      label.setSizePolicy(3);
      new TextBoundsAdjuster().adjustBounds(label, frc);
      assertEquals(60, label.contentWidth);
      assertEquals(30, label.contentHeight);
   }

   @Test
   void undoStepsRestoreAndRollBack() {
      NodeView target = new NodeView(new Graph());
      NodeView snapshot = new NodeView(new Graph());
      snapshot.apply(Color.RED);
      snapshot.setAlignment(2);
      UndoStep step = new SettingsSnapshotRestorer(target, snapshot);
      step.restore();
      assertEquals(Color.RED, target.getPrimaryStyle());
      assertEquals(2, target.getAlignment());
      step.rollback();
      // After rollback, the target reports itself not enabled.
      assertFalse(target.isEnabled());

      List events = new ArrayList();
      WrapperRegistry registry = new WrapperRegistry();
      registry.setListener(new WrapperListener() {
         public void wrapperAdded(ComponentWrapper w) {
            events.add("added");
         }

         public void wrapperRemoved(ComponentWrapper w) {
            // Records the wrapper count when removal is reported; "removed 1" shows the wrapper is
            // still listed at that point.
            events.add("removed " + registry.getWrappers().size());
         }
      });
      ComponentWrapper wrapper = new ComponentWrapper(new JLabel());
      registry.add(wrapper);
      // remove takes the wrapper out at once and returns the step that puts it back.
      UndoStep removal = registry.remove(wrapper);
      assertTrue(registry.getWrappers().isEmpty());
      // Rolling back adds the wrapper again and sends a second added event.
      removal.rollback();
      assertEquals(List.of(wrapper), registry.getWrappers());
      assertEquals(List.of("added", "removed 1", "added"), events);
   }

   @Test
   void taskStateReportsErrorAndProgress() throws Exception {
      // The task sets half progress and then fails.
      TaskState state = new BackgroundTask((ProgressInfo p) -> {
         p.setProgress(0.5);
         throw new IllegalStateException("boom");
      }).start();
      // Joining the task's thread means its state is final before the checks.
      state.getThread().join();
      assertFalse(state.isPending());
      assertEquals("boom", state.getError().getMessage());
      // Progress set before the failure is kept.
      assertEquals(0.5, state.getProgressInfo().getProgress());
   }

   @Test
   void visitedGraphRefreshesViewOnChange() {
      GraphObject graph = new GraphObject();
      int[] refreshes = {0};
      GraphView view = new GraphView(graph) {
         public void refresh() {
            refreshes[0]++;
         }
      };
      // Visiting the graph hooks the adapter to it, so one node creation gives one refresh.
      new ElementVisitor(new ViewChangeAdapter(view)).visit(graph);
      graph.createNode(new Graph());
      assertEquals(1, refreshes[0]);
   }
}
