/*
 * Run by a ProgressTask, posted through its handler or called directly, to pass the task to the
 * host's r method and then dismiss the progress dialog if it still has a window.
 */
package app.authui;

public class DismissDialogRunnable implements Runnable {
    public final FileUtils.ProgressTask owner;

    public DismissDialogRunnable(final FileUtils.ProgressTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FileUtils.ProgressTask.getHost(this.owner).r(this.owner);
        if (FileUtils.ProgressTask.getProgressDialog(this.owner).getWindow() != null) {
            FileUtils.ProgressTask.getProgressDialog(this.owner).dismiss();
        }
    }
}
