package rs.evvinor.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

import rs.evvinor.swing.fields.PzCalculatedField;

/**
 * What the entity table (PzTable) and the cursor table (PzScrollableTable) share: an id, an action
 * on Enter and double click, fields that show sums over the rows (createExpresionField), and
 * columns found by name.
 */
public class PzAbstractTable extends JXTable {

	private static final long serialVersionUID = 1L;
	private String id;
	private Action enterAction;
	private final Map<PzCalculatedField, String> expressionFields = new LinkedHashMap<PzCalculatedField, String>();

	public PzAbstractTable() {
		setColumnControlVisible(true);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "pzEnter");
		getActionMap().put("pzEnter", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onEnter();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && getSelectedRow() != -1) {
					onEnter();
				}
			}
		});
	}

	/** Enter or a double click on a row: the table's enter action. */
	protected void onEnter() {
		if (enterAction != null && enterAction.isEnabled()) {
			enterAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "enter"));
		}
	}

	public void setEnterAction(Action enterAction) {
		this.enterAction = enterAction;
	}

	public Action getEnterAction() {
		return enterAction;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The model index of the selected row, or -1. */
	public int getRealSelectedRowIndex() {
		int row = getSelectedRow();
		return row == -1 ? -1 : convertRowIndexToModel(row);
	}

	/** The column of that header text, or null. */
	public TableColumn getColumnByName(String name) {
		for (TableColumn column : getColumns(true)) {
			if (name.equalsIgnoreCase(String.valueOf(column.getHeaderValue()))) {
				return column;
			}
		}
		return null;
	}

	/** Hides the column of that header text (in any case, as the database names it). */
	public void hideColumnByName(String name) {
		TableColumn column = getColumnByName(name);
		if (column instanceof TableColumnExt) {
			((TableColumnExt) column).setVisible(false);
		}
	}

	/**
	 * A field that shows the sum over all rows of the expression: model columns written as $n$,
	 * joined by +, - and * (* first). calculateFields brings it up to date.
	 */
	public PzCalculatedField createExpresionField(String expression) {
		PzCalculatedField field = new PzCalculatedField();
		expressionFields.put(field, expression);
		field.setVal(sum(0, getModel().getRowCount() - 1, expression));
		return field;
	}

	/** Recomputes the fields made by createExpresionField. */
	public void calculateFields() {
		for (Map.Entry<PzCalculatedField, String> entry : expressionFields.entrySet()) {
			entry.getKey().setVal(sum(0, getModel().getRowCount() - 1, entry.getValue()));
		}
	}

	/** The sum of the expression (see createExpresionField) over the model's rows from..to, both included. */
	public BigDecimal sum(int from, int to, String expression) {
		BigDecimal sum = BigDecimal.ZERO;
		for (int row = from; row <= to; row++) {
			sum = sum.add(evaluate(row, expression));
		}
		return sum;
	}

	/** The expression's value on one model row. */
	protected BigDecimal evaluate(int row, String expression) {
		BigDecimal result = BigDecimal.ZERO;
		for (String[] term : terms(expression)) {
			BigDecimal product = BigDecimal.ONE;
			for (int i = 1; i < term.length; i++) {
				product = product.multiply(number(getModel().getValueAt(row, Integer.parseInt(term[i]))));
			}
			result = "-".equals(term[0]) ? result.subtract(product) : result.add(product);
		}
		return result;
	}

	/** The expression's terms: each its sign, then the indices of the columns it multiplies. */
	static List<String[]> terms(String expression) {
		List<String[]> terms = new ArrayList<String[]>();
		String e = expression.replace(" ", "");
		String sign = "+";
		int start = 0;
		if (e.startsWith("-") || e.startsWith("+")) {
			sign = e.substring(0, 1);
			start = 1;
		}
		for (int i = 0; i <= e.length(); i++) {
			if (i == e.length() || ((e.charAt(i) == '+' || e.charAt(i) == '-') && i > start)) {
				String[] factors = e.substring(start, i).split("\\*");
				String[] term = new String[factors.length + 1];
				term[0] = sign;
				for (int f = 0; f < factors.length; f++) {
					term[f + 1] = factors[f].replace("$", "");
				}
				terms.add(term);
				if (i < e.length()) {
					sign = String.valueOf(e.charAt(i));
				}
				start = i + 1;
			}
		}
		return terms;
	}

	static BigDecimal number(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value != null) {
			try {
				return new BigDecimal(value.toString().trim());
			} catch (NumberFormatException e) {
				return BigDecimal.ZERO;
			}
		}
		return BigDecimal.ZERO;
	}
}
