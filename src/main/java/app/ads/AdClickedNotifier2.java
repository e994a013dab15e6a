package app.ads;

class AdClickedNotifier2 implements Runnable {

    final VideoAdManager owner;

    AdClickedNotifier2(VideoAdManager videoAdManager) {
        owner = videoAdManager;
    }

    @Override
    public void run() {
        // Runs on the main thread and expects the owner's listener to be non-null.
        owner.listener.adClicked();
    }

}
