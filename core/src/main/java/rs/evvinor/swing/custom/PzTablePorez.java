package rs.evvinor.swing.custom;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.swing.PzTable;

/**
 * The tax rows of a document, one per tax group: tariff, rate, base ($2$) and tax ($3$).
 * An editable table starts with a row per tax group; Enter or a double click on a row opens the
 * dialog class on it (when the table is editable);
 * getPorezi gives the rows that hold an amount.
 */
public class PzTablePorez extends PzTable {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = { "Tarifa", "Stopa", "Osnovica", "Porez" };

	private final Class<? extends PzTaksaDokument> taksaClass;
	private Class<? extends PzDialogPorez> dialogClass;
	private final boolean editable;
	private Map<String, Object> parameters = new HashMap<String, Object>();
	private Vector<PzTaksaDokument> porezi = new Vector<PzTaksaDokument>();

	public PzTablePorez(Class<? extends PzTaksaDokument> taksaClass, Class<? extends PzDialogPorez> dialogClass,
			boolean editable) {
		this.taksaClass = taksaClass;
		this.dialogClass = dialogClass;
		this.editable = editable;
		setFilter(new PzEntityFilter() {
			public String[] getColumnNames() {
				return COLUMNS;
			}

			public Object[] getValues(PzEntity entity) {
				PzTaksaDokument taksa = (PzTaksaDokument) entity;
				Tarifnagrupa tg = taksa.getTarifnagrupa();
				return new Object[] { tg == null ? "" : tg.getOznTarGr(), tg == null ? null : tg.getStopa(),
						taksa.getOsnovica(), taksa.getIznos() };
			}
		});
		setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				editSelected();
			}
		});
		// an editable table starts with a row for each tax group to fill
		if (editable) {
			init();
		} else {
			showPorezi();
		}
	}

	/** One empty row for each tax group. */
	public void init() {
		porezi = new Vector<PzTaksaDokument>();
		for (PzEntity tg : PzEntityManager.selectAll(Tarifnagrupa.class)) {
			porezi.add(newRow((Tarifnagrupa) tg, null));
		}
		showPorezi();
	}

	/** Every row to zero. */
	public void resetPorezi() {
		for (PzTaksaDokument taksa : porezi) {
			taksa.setOsnovica(BigDecimal.ZERO);
			taksa.setIznos(BigDecimal.ZERO);
		}
		showPorezi();
	}

	/**
	 * Shows these rows; with saberi, rows of the same tax group are added up into one new row
	 * each (the given rows stay as they are), else the rows themselves are shown and edited.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setPorezi(List porezi, boolean saberi) {
		Vector<PzTaksaDokument> rows = new Vector<PzTaksaDokument>();
		if (porezi != null && saberi) {
			Map<String, PzTaksaDokument> byGroup = new LinkedHashMap<String, PzTaksaDokument>();
			for (Object o : porezi) {
				PzTaksaDokument taksa = (PzTaksaDokument) o;
				String key = taksa.getTarifnagrupa().getOznTarGr();
				PzTaksaDokument sum = byGroup.get(key);
				if (sum == null) {
					sum = newRow(taksa.getTarifnagrupa(), taksa.getTip());
					byGroup.put(key, sum);
				}
				sum.setOsnovica(sum.getOsnovica().add(nz(taksa.getOsnovica())));
				sum.setIznos(sum.getIznos().add(nz(taksa.getIznos())));
			}
			rows.addAll(byGroup.values());
		} else if (porezi != null) {
			rows.addAll(porezi);
		}
		this.porezi = rows;
		showPorezi();
	}

	/** The rows whose base or tax is not zero. */
	@SuppressWarnings("rawtypes")
	public Vector getPorezi() {
		Vector<PzTaksaDokument> filled = new Vector<PzTaksaDokument>();
		for (PzTaksaDokument taksa : porezi) {
			if (nz(taksa.getOsnovica()).signum() != 0 || nz(taksa.getIznos()).signum() != 0) {
				filled.add(taksa);
			}
		}
		return filled;
	}

	/** The sum of the expression ($2$ base, $3$ tax) over all rows. */
	public BigDecimal sumAll(String expression) {
		return sum(0, getModel().getRowCount() - 1, expression);
	}

	public void setDialogClass(Class<? extends PzDialogPorez> dialogClass) {
		this.dialogClass = dialogClass;
	}

	/** Handed to the dialog that edits a row. */
	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	/** Opens the dialog class on the selected row and shows the row as it was written back. */
	public void editSelected() {
		final PzTaksaDokument taksa = (PzTaksaDokument) getSelectedEntity();
		if (!editable || !isEnabled() || dialogClass == null || taksa == null) {
			return;
		}
		try {
			PzDialogPorez dialog = dialogClass.getConstructor().newInstance();
			dialog.setParameters(parameters);
			dialog.passSelectedPorez(taksa);
			dialog.setModal(true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isConfirmed()) {
				updateSelectedEntityGUI(taksa);
				calculateFields();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot open " + dialogClass.getName(), e);
		} catch (Exception e) {
			// the dialog refused the row (e.g. a cost without its partner)
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), e.getMessage(), "Greška",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void showPorezi() {
		setData(porezi, taksaClass);
	}

	private PzTaksaDokument newRow(Tarifnagrupa tg, String tip) {
		try {
			PzTaksaDokument taksa = taksaClass.getConstructor().newInstance();
			taksaClass.getMethod("setTarifnagrupa", Tarifnagrupa.class).invoke(taksa, tg);
			// the tax's kind (e.g. PDV) is its group's, as the documents' lists sum their rows by it
			if (tg.getVrstatg() != null) {
				taksa.setVrsta(tg.getVrstatg().getOznVrstaTG());
			}
			taksa.setOsnovica(BigDecimal.ZERO);
			taksa.setIznos(BigDecimal.ZERO);
			if (tip != null) {
				taksa.setTip(tip);
			}
			return taksa;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(taksaClass.getName() + " needs setTarifnagrupa(Tarifnagrupa)", e);
		}
	}

	private static BigDecimal nz(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}
}
