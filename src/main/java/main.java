/*
 * MIDlet lifecycle wrapper around one FreakBallsCanvas, which is shown and has its thread started
 * on start, gets goBack on pause, and has its thread field cleared and game saved on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main
  extends MIDlet {

  private Display display;
  private FreakBallsCanvas screen;
  
  public main(){
    screen=new FreakBallsCanvas(this);
    
  }
  
  public void startApp() throws MIDletStateChangeException {
    // The Display is looked up only once, because startApp runs again after each pause.
    if(display==null) display=Display.getDisplay(this);
    display.setCurrent(screen);
    screen.startThread();
  }
  
  public void pauseApp() {
    screen.goBack();
    notifyPaused();
  }

  public void destroyApp(boolean unconditional) {
    screen.thread=null;
    screen.saveGame();
    notifyDestroyed();
  }
}
