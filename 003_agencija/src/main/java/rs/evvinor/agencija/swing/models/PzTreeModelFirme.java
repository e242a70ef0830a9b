/*
 * Tree model over three node kinds: the Vector root, Firme nodes whose children come from
 * getFirmas(), and Firma nodes. Each method tests the node with instanceof in the order Vector,
 * then Firma, then Firme. setData must be called before the tree asks for the root, or getRoot
 * returns null.
 */
package rs.evvinor.agencija.swing.models;

import java.util.Vector;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import rs.evvinor.agencija.qui.entity.Firme;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.swing.data.models.TreeModelSupport;

public class PzTreeModelFirme extends TreeModelSupport implements TreeModel {

	private Vector<Firme> data;

	public void setData(Vector<Firme> data) {
		this.data = data;
	}

	public Object getChild(Object parent, int order) {
		if(parent instanceof Vector) {
			return ((Vector<?>) parent).elementAt(order);
		}
		if(parent instanceof Firma) {
			return (Komitent) parent;
		} else {
			// Any parent that is neither a Vector nor a Firma is treated as a Firme.
			Firme firma = (Firme) parent;
			return firma.getFirmas().get(order);
		}
	}

	public int getChildCount(Object parent) {
		if(parent instanceof Vector) {
			return ((Vector<?>) parent).size();
		}
		// Firma nodes report no children, which matches isLeaf returning true for them.
		if(parent instanceof Firma) {
			return 0;
		}  
		else {
			Firme firma = (Firme) parent;
			return firma.getFirmas().size();
		}
	}

	public int getIndexOfChild(Object parent, Object child) {
		if(parent instanceof Vector<?>) {
			// indexOf returns -1 when the child is not in the vector.
			return ((Vector<?>)parent).indexOf(child);
		} else {
			Firme firma = (Firme) parent;
			return firma.getFirmas().indexOf(child);
		}
	}

	public Object getRoot() {
		return data;
	}

	public boolean isLeaf(Object node) {
		if(node instanceof Vector) {
			return false;
		}
		if(node instanceof Firma) {
			return true;
		} else {
			// A Firme with a null or empty list is a leaf, so the tree does not go on to ask
			// getChildCount for its children.
			if(((Firme)node).getFirmas()==null || ((Firme)node).getFirmas().size()==0)
				return true;
		}
		return false;
	}

	/**
	 * Edits made through the tree are ignored, so node values never change here.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}
	
}
