/*
 * Swing desktop tool that turns pasted JSON text into a browsable tree. Pressing OK hands the text
 * area's contents to JsonTreeModel.parseJson, which rebuilds the root and recursively adds one
 * node per key or array element. It then sets a colour on the shared JsonCellRenderer: black on
 * success, red on a parse error. main configures logging and fonts, builds the frame and must call
 * initUI before showing it, because the actions use the input and tree fields that initUI assigns.
 */
package bof.oltp;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONException;
import bof.net.sf.json.JSONObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The inner classes are non-static so they can read the frame's input, tree, model and renderer
 * fields directly.
 */
@SuppressWarnings("unchecked")
public class ShowJSON extends JFrame {
	private static final long serialVersionUID = 1L;


	public class JsonCellRenderer extends DefaultTreeCellRenderer{

		private static final long serialVersionUID = 1L;
		
		/**
		 * Null until the first parse, in which case the default foreground is kept; parseJson
		 * writes it before each parse.
		 */
		private Color color;
		
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			// The superclass sets the label text and icon first; the colour then overrides the
			// foreground of every cell, selected or not.
			Component c = super.getTreeCellRendererComponent(tree, value, sel,expanded, leaf, row,
					hasFocus);
			if (color != null)
				c.setForeground(color);
			return c;
		}
		
		
	}

	public class OKAction extends AbstractAction{
		private static final long serialVersionUID = 1L;

		/**
		 * Parses the text, then expands the root and each of its direct children, so the first two
		 * levels are visible.
		 */
		public void actionPerformed(ActionEvent e) {
			jsonTreeModel.parseJson(input.getText());
			
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) jsonTreeModel.getRoot();
			// On a parse error the root is a single childless error node, and "{}" also yields a
			// childless root; without this check getFirstChild would throw NoSuchElementException.
			if (root != null && !root.isLeaf()){
				tree.expandPath(new TreePath(root));
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getFirstChild();
				// getNextSibling returns null after the last child, which ends the loop.
				while (node != null){
					tree.expandPath(new TreePath(new Object[]{root, node}));
					node = node.getNextSibling();
				}
			}
		}
		
	}
	
	public class ClearAction extends AbstractAction{
		private static final long serialVersionUID = 1L;

		/**
		 * Only the text is cleared; the tree keeps the last parsed result until OK is pressed
		 * again.
		 */
		public void actionPerformed(ActionEvent e) {
			input.setText("");
		}
		
	}
	
	public class JsonTreeModel extends DefaultTreeModel{

		private static final long serialVersionUID = 1L;

		public JsonTreeModel(){
			// Starts with no root, so the tree shows nothing until the first parse.
			super(null);
		}
		
		public void parseJson(String jsonString) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Json");
			// Each call replaces the root, discarding the previous tree.
			setRoot(root);
			
			// Reset before parsing so the red left by an earlier error does not carry over to a
			// successful parse.
			jsonCellRender.color = Color.BLACK;
			try {
				// Only the very first character is checked: text starting with whitespace takes
				// the object branch; the isEmpty test keeps charAt from throwing on empty input.
				if (!jsonString.isEmpty() && jsonString.charAt(0) == '['){
					JSONArray array = JSONArray.fromString(jsonString);
					for (int i = 0; i < array.length(); i++){
						DefaultMutableTreeNode child = new DefaultMutableTreeNode("[" + i + "]");
						root.add(child);
						addTreeNode(child, array.get(i));
					}
				}else{
					JSONObject json = JSONObject.fromString(jsonString);
					addTreeNode(root, json);
				}
			}catch(JSONException e){
				// On failure the partly built tree is dropped and replaced by one red node
				// carrying the exception message.
				jsonCellRender.color = Color.RED;
				setRoot(new DefaultMutableTreeNode("Error Parsing:" + e.getMessage()));
			}
			
		}
		
		@SuppressWarnings("rawtypes")
		private void addTreeNode(DefaultMutableTreeNode parent, Object obj){
			if (obj instanceof JSONObject){
				JSONObject json = (JSONObject)obj;
				Iterator it = json.keys();
				while(it.hasNext()){
					Object key = it.next();
				
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(key);
					parent.add(child);
					Object value = json.get((String) key);
					addTreeNode(child, value);
				}
				
			}else if (obj instanceof JSONArray){
				JSONArray array = (JSONArray)obj;
				for (int i = 0; i < array.length(); i++){
					DefaultMutableTreeNode child = new DefaultMutableTreeNode("[" + i + "]");
					parent.add(child);
					addTreeNode(child, array.get(i));
				}
			}else{
				parent.setUserObject(parent.getUserObject() + ":" + obj);
			}
			
		}
		
	}
	
	public static void main(String[] args) {
		//设置日志显示的级别
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
		// One named logger is raised to DEBUG while the root logger stays at WARN.
		Logger.getLogger("com.galtanor").setLevel(Level.DEBUG);
		

		// Font keys are collected in one pass and replaced in a second, so the defaults table is
		// not written while its keys are being enumerated.
		Set<Object> keys = new HashSet<Object>();
		UIDefaults uiDefaults = UIManager.getDefaults();
        //set all fonts to default font
		for (Enumeration e = uiDefaults.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object val = uiDefaults.get(key);
			if (val instanceof Font) {
				keys.add(key);
			}
		}
		 
		Font defaultFont = new Font("宋体", Font.PLAIN, 12);
		for (Iterator<Object> iter = keys.iterator(); iter.hasNext();) {
			Object key = iter.next();
			uiDefaults.put(key, defaultFont);
		}
		
		ShowJSON app = new ShowJSON();
		app.setTitle("JSON转换");
		app.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		// Must run before setVisible and before any button press, since it assigns the input, tree
		// and button fields.
		app.initUI();
		// The window is centred: on a 1920x1080 screen x = (1920-800)/2 = 560 and y = (1080-600)/2
		// = 240.
		int width = 800;
		int height = 600;
		// 获取屏幕的大小
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		//设置界面大小
		app.setBounds((int) (dim.getWidth() - width) / 2, (int) (dim.getHeight() - height)/ 2, width, height);
		app.setVisible(true);
	}
	
	private JLabel inputLabel;
	private JTextArea input;
	private JButton ok;
	private JButton clear;
	private JTree tree;
	private JsonTreeModel jsonTreeModel = new JsonTreeModel();
	private JScrollPane treePane;
	/**
	 * Shared by model and tree: parseJson sets its colour and the renderer applies it to all
	 * cells.
	 */
	private JsonCellRenderer jsonCellRender = new JsonCellRenderer();
	
	private void initUI(){
		
		Container contentPane = this.getContentPane();
		
		SpringLayout layout = new SpringLayout();
		// JFrame forwards setLayout to its content pane, so the constraints below, all measured
		// from contentPane edges, apply to that container.
		this.setLayout(layout);
		
		inputLabel = new JLabel();
		inputLabel.setText("输入Json文本：");
		contentPane.add(inputLabel);
		
		layout.putConstraint(SpringLayout.EAST, inputLabel, 100, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.WEST, inputLabel, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, inputLabel, 10, SpringLayout.NORTH, contentPane);
		
		input = new JTextArea();
		input.setLineWrap(true);
		// The input pane's bottom edge is left unconstrained, so its height comes from this
		// preferred row count.
		input.setRows(10);
		input.setAutoscrolls(true);
		
		JScrollPane inputPane = new JScrollPane(input);
		contentPane.add(inputPane);
		// The input spans from 110 px off the left to 100 px off the right, leaving a column for
		// the buttons.
		layout.putConstraint(SpringLayout.EAST, inputPane, -100, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.WEST, inputPane, 110, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, inputPane, 8, SpringLayout.NORTH, contentPane);
		
		ok = new JButton();
		ok.setMargin(new Insets(1, 1, 1, 1));
		// setAction copies the action's name into the button text, so the text must be set
		// afterwards or it would be overwritten.
		ok.setAction(new OKAction());
		ok.setText("确定");
		contentPane.add(ok);
		layout.putConstraint(SpringLayout.EAST, ok, -30, SpringLayout.EAST, contentPane);
		// The button occupies 80 to 30 px from the right edge, 50 px wide; the clear button below
		// uses the same column at 50 px down.
		layout.putConstraint(SpringLayout.WEST, ok, -80, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, ok, 8, SpringLayout.NORTH, contentPane);
		
		clear = new JButton();
		clear.setMargin(new Insets(1, 1, 1, 1));
		clear.setAction(new ClearAction());
		clear.setText("清空");
		contentPane.add(clear);
		layout.putConstraint(SpringLayout.EAST, clear, -30, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.WEST, clear, -80, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, clear, 50, SpringLayout.NORTH, contentPane);
		
		tree = new JTree(jsonTreeModel);
		tree.setCellRenderer(jsonCellRender);
		tree.setAutoscrolls(true);
		treePane = new JScrollPane(tree);
		contentPane.add(treePane);
		layout.putConstraint(SpringLayout.EAST, treePane, -10, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.WEST, treePane, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.SOUTH, treePane, -10, SpringLayout.SOUTH, contentPane);
		// The tree fills the rest of the window, 10 px below the input, so resizing the frame
		// grows only the tree.
		layout.putConstraint(SpringLayout.NORTH, treePane, 10, SpringLayout.SOUTH, inputPane);
	}
	

}
