/*
 * Runs at Android process start, fetching the shared A1_Application for this context and logging
 * its current site under its circuit-code tag.
 */
package com.eltabex.commoncode;

import android.app.Application;
import android.util.Log;

public class A1_App extends Application
{
  @Override
  public void onCreate()
  {
    super.onCreate();

    //check the application object created
    A1_Application globalApp = A1_Application.globalApplication(this);

    Log.d(globalApp.getCIRCUITCODE(), "Site: " + globalApp.getCurrentSite());
  }
}
