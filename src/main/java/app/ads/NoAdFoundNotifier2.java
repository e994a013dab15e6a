package app.ads;

class NoAdFoundNotifier2 implements Runnable {

    final VideoAdManager owner;

    NoAdFoundNotifier2(VideoAdManager videoAdManager) {
        owner = videoAdManager;
    }

    @Override
    public void run() {
        // Runs on the main thread and expects the listener to be non-null when it runs.
        owner.listener.noAdFound();
    }

}
