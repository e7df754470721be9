import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The application's MIDlet class 应用程序的MIDlet类
 */
public class BabyRunMIDlet extends MIDlet {
	/**
	 * Stays null until the first startApp, which is how a resume is told apart from a first start.
	 */
	GameCanvas scene;

	/******************************************************************************/
	/**
	 * The startApp method is called in two situations:<br>
	 * <li>#When the application is starting.<br>
	 * <li>#When reentering the application from the paused state.
	 * startApp方法有两个调用情况：<br>
	 * <li>#应用程序第一次启动时调用.<br>
	 * <li>#从暂停状态重新恢复到活动状态时调用.
	 */
	protected void startApp() throws MIDletStateChangeException {
		// startApp runs again after every pause, so the canvas is built only once and later calls
		// reuse it.
		if (scene == null) {
			// First start: create the canvas
			// 如果是首次启动则创建画布
			scene = new GameCanvas(this);

			Display.getDisplay(this).setCurrent(scene);
		} else {
			// Resumed from pause: show the canvas again and reset its state
			// 如果是从暂停状态重新恢复则进行画布恢复
			Display.getDisplay(this).setCurrent(scene);

			// Every resume puts the canvas back into state 70, the pause menu, with RESUME (cursor
			// 13) selected, whatever it showed before the pause.
			scene.screenState = 70;

			scene.menuCursor = 13;
		}
	}

	/******************************************************************************/
	/**
	 * The pauseApp method is called when the application enters the paused state.
	 */
	protected void pauseApp() {

	}

	/******************************************************************************/
	/**
	 * The destroyApp(boolean) method ends the application.<br>
	 * destroyApp(boolean)方法在应用程序终止运行时调用。
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Music is stopped before the canvas reference is dropped, because stopMusic needs the
		// canvas.
		scene.stopMusic();
		scene = null;
		System.gc();
		// Tells the platform the MIDlet is now destroyed; nothing here runs after it.
		notifyDestroyed();
	}
}
