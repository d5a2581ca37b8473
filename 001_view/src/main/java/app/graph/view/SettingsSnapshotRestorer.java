/*
 * Undo step between two node views. rollback calls apply(false) on the target, and restore copies
 * enabled state, primary and secondary style, alignment and orientation from the snapshot. The
 * snapshot is read when restore runs, so any later change to it is carried over too.
 */
package app.graph.view;

final class SettingsSnapshotRestorer implements UndoStep {
    private final NodeView target;

    private final NodeView snapshot;

    public SettingsSnapshotRestorer(NodeView target, NodeView snapshot) {
        this.target = target;
        this.snapshot = snapshot;
    }

    public void rollback() {
        this.target.apply(false);
    }

    public void restore() {
        this.target.apply(this.snapshot.isEnabled());
        this.target.apply(this.snapshot.getPrimaryStyle());
        this.target.apply(this.snapshot.getSecondaryStyle());
        this.target.setAlignment(this.snapshot.getAlignment());
        this.target.setOrientation(this.snapshot.getOrientation());
    }
}
