package rs.evvinor.core.gui.defaultWidgets.mainView;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzWidget;
import rs.evvinor.swing.PzWorkbench;

/**
 * The main view: the tree of the parts' entries; a double click or Enter on an entry opens its
 * dialog.
 */
public class MainViewWidget extends PzWidget {

	private static final long serialVersionUID = 1L;
	public static final String ID = "MAIN_VIEW";
	private final DefaultMutableTreeNode root = new TreeElement("evvinor");
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	private final JTree tree = new JTree(model);
	private final PzWorkbench workbench;

	public MainViewWidget(PzWorkbench workbench) {
		this.workbench = workbench;
		setID(ID);
		setTitle("Glavni pregled");
		setLayout(new BorderLayout());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					open();
				}
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					open();
				}
			}
		});
	}

	/** Adds the part's entries; a user who is not a manager gets only those his TREE permissions name. */
	public void addElement(TreeElement element) {
		Pzuser user = PzApplication.getApplication().getSession().getLoggedUser();
		if (!user.isManager() && !keepPermitted(element, user)) {
			return;
		}
		model.insertNodeInto(element, root, root.getChildCount());
		tree.expandPath(new javax.swing.tree.TreePath(root));
	}

	/**
	 * Drops the entries the user holds no TREE permission for (named as 006 stores them, action
	 * class and parameter: a.B[2]) and the branches left empty; false when nothing is left.
	 */
	private static boolean keepPermitted(TreeElement element, Pzuser user) {
		if (!element.hasChildren()) {
			return user.getDozvola("TREE", element.getActionClass() + "[" + element.getParameter() + "]") != null;
		}
		for (int i = element.getChildCount() - 1; i >= 0; i--) {
			if (!keepPermitted((TreeElement) element.getChildAt(i), user)) {
				element.remove(i);
			}
		}
		return element.hasChildren();
	}

	public void removeElement(TreeElement element) {
		if (element.getParent() == root) {
			model.removeNodeFromParent(element);
		}
	}

	public JTree getTree() {
		return tree;
	}

	/** The tree (the name the users' permissions know it by). */
	public JTree getStablo() {
		return tree;
	}

	private void open() {
		Object node = tree.getLastSelectedPathComponent();
		if (node instanceof TreeElement && ((TreeElement) node).getActionClass() != null) {
			TreeElement element = (TreeElement) node;
			workbench.showDialog(element.getActionClass(), element.getClassLoader(), element.getParameter());
		}
	}
}
