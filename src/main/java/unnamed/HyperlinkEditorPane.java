package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class HyperlinkEditorPane extends JEditorPane implements HyperlinkListener, MouseListener, MouseMotionListener {
  private DocumentView owner = null;
  
  private HTMLEditorKit editorKit = new HTMLEditorKit();
  
  private int selectedIndex = -1;
  
  private static int depth = 0;
  
  private static final String[] texts2;
  
  public int isFlag() {
    return this.selectedIndex;
  }
  
  public void setSelectedIndex(int i) {
    this.selectedIndex = i;
  }
  
  public HTMLEditorKit getDocument2() {
    return this.editorKit;
  }
  
  public HyperlinkEditorPane(DocumentView _owner) {
    setEditorKit(this.editorKit);
    this.owner = _owner;
    int urlFlag = getPageUrlString();
    this.selectedIndex = -1;
    addHyperlinkListener(this);
    addMouseMotionListener(this);
    addMouseListener(this);
    setEditable(false);
    setOpaque(true);
    if (urlFlag == 0)
      Flags4.setToggled(!Flags4.isToggled()); 
  }
  
  public void repaint(int x, int y, int width, int height) {
    super.repaint(0, 0, getWidth(), getHeight());
  }
  
  public void hyperlinkUpdate(HyperlinkEvent he) {
    handleHyperlink(he);
  }
  
  public void mouseDragged(MouseEvent e) {}
  
  public void mouseMoved(MouseEvent e) {}
  
  public void mouseClicked(MouseEvent e) {}
  
  public void mousePressed(MouseEvent e) {}
  
  public void mouseReleased(MouseEvent e) {}
  
  public void mouseEntered(MouseEvent e) {}
  
  public void mouseExited(MouseEvent e) {}
  
  public void getCurrentNode() {}
  
  public void handleHyperlink(HyperlinkEvent e) {
    HyperlinkEvent.EventType ev = e.getEventType();
    URL url = e.getURL();
    int counter = getActiveComponent();
    JEditorPane pane = (JEditorPane)e.getSource();
    boolean hasPOVUrl = url.toString().contains(texts2[1]);
    String anchor = url.getFile().replace(texts2[2], " ");
    if (anchor.startsWith(""))
      anchor = anchor.substring(1); 
    ItemList2 currentNode = this.owner.getCurrentNode();
    handled: {
      if (ev == HyperlinkEvent.EventType.ENTERED) {
        if (hasPOVUrl && currentNode != null) {
          setSelectedIndex(-1);
          int i = 0;
          Iterator<Candidate> iter = currentNode.getCandidates().iterator();
          // a non-zero counter takes the first element unchecked and keeps searching after a match
          boolean skipCheck = (counter != 0);
          while (skipCheck || iter.hasNext()) {
            skipCheck = false;
            if (((Candidate)iter.next()).getKey().toString().equals(anchor)) {
              setSelectedIndex(i);
              repaint();
              if (counter == 0)
                break; 
            } 
            i++;
          } 
          getCurrentNode();
        } 
      } else if (ev == HyperlinkEvent.EventType.ACTIVATED) {
        if (url.toString().contains(texts2[0])) {
          if (currentNode == null || isFlag() == -1)
            break handled; 
          this.owner.getDocument2().perform(ActionType.CREATE_POV_WINDOW, currentNode.getCandidates().get(isFlag()));
          repaint();
          if (counter == 0)
            break handled; 
        } 
        String key = "";
        String[] split = anchor.replace("", "").split("");
        int i = 0;
        boolean skipCheck = (counter != 0);
        while (skipCheck || i < split.length - 1) {
          skipCheck = false;
          if (i == 0) {
            key = split[i];
            if (counter != 0)
              key = key + "" + split[i]; 
          } else {
            key = key + "" + split[i];
          } 
          i++;
        } 
        ItemList2 selectedNode = Session.getInstance().getNode(key);
        this.owner.showNode(selectedNode, null, null, true);
      } else if (ev == HyperlinkEvent.EventType.EXITED) {
        pane.setToolTipText(null);
        if (isFlag() != -1) {
          setSelectedIndex(-1);
          repaint();
        } 
      } 
    }
    if (Flags4.isTracking()) {
      counter++;
      setDepth(counter);
    } 
  }
  
  public static void setDepth(int _depth) {
    depth = _depth;
  }
  
  public static int getActiveComponent() {
    return depth;
  }
  
  public static int getPageUrlString() {
    return ((getActiveComponent() == 0) ? 98 : 0);
  }
  
  static {
    // decodes the string table
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    setDepth(0);
    char partLength = '\u0004';
    int pos = -1;
    while (true) {
      if (data.isEmpty()) { texts2 = decoded; break; } // the table is empty: the strings stay unset
      pos++;
      char[] chars = data.substring(pos, pos + partLength).toCharArray();
      int i = 0;
      do {
        int salt;
        switch (i % 7) {
          case 0:
            salt = 107;
            break;
          case 1:
            salt = 44;
            break;
          case 2:
            salt = 15;
            break;
          case 3:
            salt = 62;
            break;
          case 4:
            salt = 123;
            break;
          case 5:
            salt = 27;
            break;
          default:
            salt = 45;
            break;
        } 
        chars[i] = (char)(chars[i] ^ (108 ^ salt));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += partLength) < dataLength) {
        partLength = data.charAt(pos);
        continue;
      } 
      texts2 = decoded;
      break;
    } 
  }
}
