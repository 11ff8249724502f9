// Stand-in for the Welretia SDK core's push plug-in interface.
package com.welretia.sdk;

public interface INotification {

    boolean isSupportMethod(String methodName);

    void showMoregame();

    void showNotification();
}
