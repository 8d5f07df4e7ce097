//
// Stand-in for Nokia's FullCanvas, the phone's own UI class, which no package
// registry serves. It is only what GameScreen needs: a Canvas that takes the
// whole screen, so the soft keys (-6, -7) reach keyPressed.
//
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
