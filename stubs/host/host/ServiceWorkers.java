/*
 * Stand-in for the system WebView's service worker controller, which Robolectric does not have
 * (ServiceWorkerController.getInstance throws there): it keeps the settings and the client that
 * the app gives it, so the client's request interception can be called as a service worker would.
 */
package host;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceWorkerController.class)
public class ServiceWorkers {
    public static ServiceWorkerClient client;

    /**
     * Settings only hold values, affecting no load; cache mode starts at 0 and content access
     * false, unlike Android's LOAD_DEFAULT and true.
     */
    private static final ServiceWorkerWebSettings settings = new ServiceWorkerWebSettings() {
        private int cacheMode;
        private boolean contentAccess;
        private boolean fileAccess;
        private boolean blockNetworkLoads;

        @Override
        public void setCacheMode(int mode) {
            cacheMode = mode;
        }

        @Override
        public int getCacheMode() {
            return cacheMode;
        }

        @Override
        public void setAllowContentAccess(boolean allow) {
            contentAccess = allow;
        }

        @Override
        public boolean getAllowContentAccess() {
            return contentAccess;
        }

        @Override
        public void setAllowFileAccess(boolean allow) {
            fileAccess = allow;
        }

        @Override
        public boolean getAllowFileAccess() {
            return fileAccess;
        }

        @Override
        public void setBlockNetworkLoads(boolean block) {
            blockNetworkLoads = block;
        }

        @Override
        public boolean getBlockNetworkLoads() {
            return blockNetworkLoads;
        }
    };

    private static final ServiceWorkerController controller = new ServiceWorkerController() {
        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
            return settings;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient newClient) {
            // Only stored; the system WebView itself calls this client for service worker
            // requests.
            client = newClient;
        }
    };

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return controller;
    }
}
