/*
 * Swing window that gathers a local path, a remote collection or file, a data type, a public flag,
 * a silent flag and a metadata delimiter, then hands them to SRBDrop to upload. The constructor
 * builds the widgets and fills the data type list from SRBDrop.validTypeList. Browse fills the
 * local path from a file chooser. Start checks the inputs, then on a background thread sets up a
 * fresh SRBDrop with the shared output area and calls directoryPut, addToSRB or addMDToCollection,
 * depending on which radio button is selected. Messages from both this class and SRBDrop land in
 * that output area, and Exit or closing the window ends the process.
 */
package org.lorvotec.cme.SRBDrop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Description:  Class to load data into SRB collection
 * Usage:
 *
 *  main - runs SRBDropGUI class
 *
 */


public class SRBDropGUI extends JFrame {

  /**
   * Local path, either typed or filled by Browse; Start reads it and requires it to be non-empty.
   */
  private JTextField     localAddr;

    /**
   * Constructor
    */
  public SRBDropGUI() {
    // Must run before the combo is filled, because dataType is created inside initComponents.
    initComponents();

    Vector dataList = SRBDrop.validTypeList();

    // The literal string "null" is always index 0 and is selected by default, so File mode passes
    // that string to addToSRB unless the user picks a real type.
    dataType.addItem("null");
    for (int i = 0; i < dataList.size(); i++) {
      dataType.addItem(dataList.get(i));
    }
  }

  /**
   * Builds four stacked rows: local source, remote target, options with Start, and the output log.
   * The first three rows use absolute positioning, so each component's setBounds decides its pixel
   * place within its row.
   */
  private void   initComponents() {//GEN-BEGIN:initComponents
    localType = new ButtonGroup();
    remoteAddr = new ButtonGroup();
    jPanel5 = new JPanel();
    jPanel1 = new JPanel();
    localAddr = new JTextField();
    jButton1 = new JButton();
    jTextField4 = new JTextField();
    mdRadio = new JRadioButton();
    directoryRadio = new JRadioButton();
    fileRadio = new JRadioButton();
    jSeparator2 = new JSeparator();
    jPanel2 = new JPanel();
    remote = new JTextField();
    jTextField3 = new JTextField();
    jTextField5 = new JTextField();
    dataType = new JComboBox();
    publicCheck = new JCheckBox();
    jPanel3 = new JPanel();
    silentBox = new JCheckBox();
    jTextField6 = new JTextField();
    cdelim = new JTextField();
    jButton2 = new JButton();
    jSeparator3 = new JSeparator();
    jPanel4 = new JPanel();
    jScrollPane1 = new JScrollPane();
    output = new JTextArea();
    jMenuBar1 = new JMenuBar();
    jMenu1 = new JMenu();
    jMenuItem3 = new JMenuItem();
    jMenuItem2 = new JMenuItem();
    jSeparator1 = new JSeparator();
    jMenuItem1 = new JMenuItem();

    setTitle("SRBDrop GUI");
    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent evt) {
	  exitForm(evt);
	}
      });

    // Four rows with columns computed as needed; since four panels are added, this gives one
    // column of equal-height rows.
    jPanel5.setLayout(new GridLayout(4, 0));

    // With a null layout nothing is sized automatically, so a component added here without
    // setBounds would have zero size and stay invisible.
    jPanel1.setLayout(null);

    jPanel1.add(localAddr);
    localAddr.setBounds(10, 30, 260, 19);

    jButton1.setText("Browse");
    jButton1.addMouseListener(new MouseAdapter() {
	public void mouseReleased(MouseEvent evt) {
	  jButton1MouseReleased(evt);
	}
      });

    jPanel1.add(jButton1);
    jButton1.setBounds(10, 50, 80, 25);

    jTextField4.setEditable(false);
    jTextField4.setText("Local File or Directory:");
    jTextField4.setBorder(null);
    jPanel1.add(jTextField4);
    jTextField4.setBounds(10, 10, 210, 15);

    mdRadio.setText("Metadata");
    mdRadio.setToolTipText("Click if local File is a metadata file to put on the Remote selection");
    // The localType group makes File, Directory and Metadata mutually exclusive; none starts
    // selected, which Start rejects.
    localType.add(mdRadio);
    jPanel1.add(mdRadio);
    mdRadio.setBounds(280, 30, 82, 23);

    directoryRadio.setText("Directory");
    localType.add(directoryRadio);
    jPanel1.add(directoryRadio);
    directoryRadio.setBounds(280, 50, 82, 23);

    fileRadio.setText("File");
    localType.add(fileRadio);
    jPanel1.add(fileRadio);
    fileRadio.setBounds(280, 10, 47, 23);

    jPanel1.add(jSeparator2);
    jSeparator2.setBounds(0, 80, 400, 10);

    jPanel5.add(jPanel1);

    jPanel2.setLayout(null);

    jPanel2.add(remote);
    remote.setBounds(10, 30, 260, 19);

    jTextField3.setEditable(false);
    jTextField3.setText("Remote Directory (Collection) or file:");
    jTextField3.setBorder(null);
    jPanel2.add(jTextField3);
    jTextField3.setBounds(10, 10, 210, 15);

    jTextField5.setEditable(false);
    jTextField5.setText("data type:");
    jTextField5.setBorder(null);
    jPanel2.add(jTextField5);
    jTextField5.setBounds(10, 60, 60, 15);

    jPanel2.add(dataType);
    dataType.setBounds(70, 60, 180, 24);

    publicCheck.setText("public");
    jPanel2.add(publicCheck);
    publicCheck.setBounds(280, 30, 98, 23);

    jPanel5.add(jPanel2);

    jPanel3.setLayout(null);

    silentBox.setText("Silent Output");
    jPanel3.add(silentBox);
    silentBox.setBounds(10, 10, 120, 23);

    jTextField6.setEditable(false);
    jTextField6.setText("Metadata Deliminator:");
    jTextField6.setBorder(null);
    jPanel3.add(jTextField6);
    jTextField6.setBounds(10, 40, 140, 15);

    jPanel3.add(cdelim);
    cdelim.setBounds(160, 40, 80, 19);

    jButton2.setText("Start");
    jButton2.addMouseListener(new MouseAdapter() {
	public void mouseReleased(MouseEvent evt) {
	  jButton2MouseReleased(evt);
	}
      });

    jPanel3.add(jButton2);
    jButton2.setBounds(300, 60, 88, 25);

    jPanel3.add(jSeparator3);
    jSeparator3.setBounds(0, 0, 400, 10);

    jPanel5.add(jPanel3);

    jPanel4.setLayout(new BorderLayout());

    jScrollPane1.setViewportView(output);

    jPanel4.add(jScrollPane1, BorderLayout.CENTER);

    jPanel5.add(jPanel4);

    getContentPane().add(jPanel5, BorderLayout.CENTER);

    jMenu1.setText("Menu");
    jMenuItem3.setText("Help");
    jMenu1.add(jMenuItem3);

    jMenuItem2.setText("About");
    jMenu1.add(jMenuItem2);

    jMenu1.add(jSeparator1);

    jMenuItem1.setText("Exit");
    jMenuItem1.addMouseListener(new MouseAdapter() {
	public void mouseReleased(MouseEvent evt) {
	  jMenuItem1MouseReleased(evt);
	}
      });

    jMenu1.add(jMenuItem1);

    jMenuBar1.add(jMenu1);

    setJMenuBar(jMenuBar1);

    // Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centring example: on a 1920x1080 screen the window lands at x=(1920-400)/2=760,
    // y=(1080-400)/2=340.
    int width = 400;
    int height = 400;
    this.setBounds((screenSize.width-width)/2, (screenSize.height-height)/2, width, height);
  }//GEN-END:initComponents

  /**
   * Exit item handler, reached through the mouse listener registered in initComponents; it ends
   * the whole JVM.
   */
  final void   jMenuItem1MouseReleased(MouseEvent evt) {//GEN-FIRST:jMenuItem1MouseReleased event
    System.exit(0);
  }//GEN-LAST:jMenuItem1MouseReleased

  private JButton     jButton1;
  private JTextField     jTextField6;

  /**
   * Browse handler: loadFile returns null when the chooser is not approved, so the field keeps its
   * old text and a message goes to the log instead.
   */
  final void   jButton1MouseReleased(MouseEvent evt) {//GEN-FIRST:jButton1MouseReleased event
    String selected = this.loadFile();
    if (selected != null) {
      localAddr.setText(selected);
    } else {
        output.append("Invalid selection of file");
    }
  }//GEN-LAST:jButton1MouseReleased

  final void   jButton2MouseReleased(MouseEvent evt) {//GEN-FIRST:jButton2MouseReleased event
    // Either field being exactly empty stops the run before any thread is started.
    if (localAddr.getText().equals("") || remote.getText().equals("")) {
      output.append("Local Address or Remote Address cannot be blank\n");
      output.repaint();
      return;
    }
    // One of the three local-type radios must be chosen, since it decides which SRBDrop call is
    // made below.
    if (!directoryRadio.isSelected() && !fileRadio.isSelected() && !mdRadio.isSelected()) {
      output.append("In the Local Address section, you must select File, Directory or Metadata\n");
      return;
    }
    output.append("Starting - this may take a while\n");
    // The transfer runs on its own thread, so the window stays live and shows SRBDrop's progress
    // as it is appended.
    new Thread(() -> {
    try {
      // A new SRBDrop is created on every Start press, so no state from an earlier run is reused.
      SRBDrop srb = new SRBDrop();
      srb.setGUI(output);  //has the new output text area in the gui
      srb.setSilent(silentBox.isSelected());  //set the silent flag accordingly
    // An empty delimiter defaults to "=" and is written back to the field, so the user sees it and
    // the metadata call below reads it.
    if (cdelim.getText().equals("")) {
          cdelim.setText("=");
    }

      if (this.directoryRadio.isSelected()) {
        // Directory paths are given a trailing slash when missing, e.g. "/data/run1" becomes
        // "/data/run1/".
        if (localAddr.getText().endsWith("/")) {
          srb.directoryPut(localAddr.getText(), remote.getText(), publicCheck.isSelected());
        } else {
                  srb.directoryPut(localAddr.getText() + "/", remote.getText(), publicCheck.isSelected());
        }
      } else if (this.fileRadio.isSelected()) {
          // The selected combo entry is cast to String, and it may be the placeholder "null"
          // entry.
          srb.addToSRB(localAddr.getText(), remote.getText(), publicCheck.isSelected(),
                     (String)dataType.getSelectedItem());
        } else if (mdRadio.isSelected()) {
            srb.addMDToCollection(localAddr.getText(), remote.getText(),cdelim.getText());
        }
    } catch (Exception e) {
      // Any exception from setup or the transfer is logged, and the return skips the "Finished"
      // line, so "Finished" appears only after a run with no exception.
      output.append("Error during SRB Connection: " + e + "\n");
      return;
    }
    output.append("Finished\n");
    }).start();
  }//GEN-LAST:jButton2MouseReleased

  /**
   * Opens a chooser that accepts both files and directories, with "select" as its approve button,
   * and returns the absolute path on approval. Cancel, an error or a missing selection all give
   * null.
   */
  private String loadFile() {
    JFileChooser chooser = new JFileChooser();
    chooser.setApproveButtonText("select");
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    int returnState = chooser.showOpenDialog(this);
    if (returnState == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      if (file == null)
        return null;
      return file.getAbsolutePath();
    } else if (returnState == JFileChooser.CANCEL_OPTION) {
        return null;
    }
    return null;
  }

  /**
   * Window-closing handler: it exits the process instead of just disposing the frame.
   */
  final void   exitForm(WindowEvent evt) {//GEN-FIRST:exitForm
    System.exit(0);
  }//GEN-LAST:exitForm

  /**
   * Main
   */
  public static void   main(String [] args) {
    // The constructor has already sized and centred the frame, so showing it is the only step
    // left.
    new SRBDropGUI().show();
  }

  private ButtonGroup     localType;
  private JComboBox     dataType;
  private JButton     jButton2;
  private JMenu     jMenu1;
  private JMenuBar     jMenuBar1;
  private JMenuItem     jMenuItem1;
  private JMenuItem     jMenuItem2;
  private JMenuItem     jMenuItem3;
  private JPanel     jPanel1;
  private JPanel     jPanel2;
  private JPanel     jPanel3;
  private JPanel     jPanel4;
  private JPanel     jPanel5;
  private JScrollPane jScrollPane1;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JSeparator     jSeparator3;
  private JTextField     jTextField3;
  private JTextField     jTextField4;
  private JTextField     jTextField5;
  private JRadioButton     mdRadio;
  private JRadioButton     directoryRadio;
  private JRadioButton     fileRadio;
  /**
   * Log shared by the handlers and by SRBDrop through setGUI, so messages from both sides appear
   * in one place.
   */
  private JTextArea     output;
  private JCheckBox     publicCheck;
  /**
   * Created in initComponents, but no button is added to it.
   */
  private ButtonGroup     remoteAddr;
  /**
   * Metadata delimiter, used only in Metadata mode and filled with "=" when left empty.
   */
  private JTextField     cdelim;
  /**
   * Remote collection or file name, passed unchanged to whichever SRBDrop call runs.
   */
  private JTextField     remote;
  /**
   * Its state at Start time is handed to SRBDrop.setSilent.
   */
  private JCheckBox     silentBox;
}
