/*
 * Initialises crash reporting and a log4j file configuration at process start, and holds
 * process-wide static state such as the logged-in user and a shared JSON object that screens read
 * directly.
 */
package com.sellelor.app;

import android.app.Application;
import android.os.Environment;

import com.sellelor.app.model.User;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MintUtil;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.json.JSONObject;

public class SellelorApplication extends Application{
	
	public static String LOGIN_USER_NAME="login_user_name";
	public static String LOGIN_PASSWORD="login_password";
	public static User loggedInUser;
	/**
	 * Starts as an empty object, so readers find no "rideeSetup" until it is replaced or filled.
	 */
	public static JSONObject jsonObject = new JSONObject();

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			MintUtil.initializeMint(this);
			createLog();
		} catch (Exception e) {
			LogUtil.logError(getClass(), e.getMessage(), e);
		}
	}
	
	private void createLog() {
		final LogConfigurator logConfigurator = new LogConfigurator();		
	    // Log file path is Sellelor/logs/log4j.txt under external storage.
	    logConfigurator.setFileName(Environment.getExternalStorageDirectory()
				+ File.separator + "Sellelor" + File.separator + "logs"
				+ File.separator + "log4j.txt");
	    // Root level OFF means loggers that inherit the root level write nothing.
	    logConfigurator.setRootLevel(Level.OFF);
		logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
		// Caps each log file at 10,485,760 bytes (10 MB).
		logConfigurator.setMaxFileSize(1024 * 1024 * 10);
		logConfigurator.setImmediateFlush(true);	
		logConfigurator.configure();
	}
}
