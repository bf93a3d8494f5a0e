window.bundledByApp = true;
