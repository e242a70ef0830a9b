/*
 * Shows a small dialog for booking a VAT payment, made only of a date and an amount. Confirming
 * validates the form and calls the inherited commit(). That flow reads getDatKnjizenja for the
 * booking date and getNewDokument for the document. The payment gets the VAT payment type and the
 * inherited booking code, and is linked to no customer or invoice.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class UplataPDV extends PzDialogAkcija
{
	private PzPanel mainPanel;
	private PzDateField dfDatum;
	private JButton btnPotvrdi;
	private PzDoubleField dfIznos;
	private JLabel lblIznos;
	private JLabel lblDatum;
	private Uplata uplata;

	public UplataPDV(PzDialog dialog)
	{
		super(dialog);
		initGUI();
		paintPanel();
	}

	private void paintPanel()
	{
		mainPanel.setPaintGradient(true);

		if (getSession().getParameter("gradient") != null)
		{
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		}
		else
		{
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Lays out a grid with labels in column 0, fields in column 1 and the confirm button in row 3.
	 * Any error while building is reported, and the constructor still goes on to paint the panel.
	 */
	private void initGUI()
	{
		try
		{
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setTitle("Knjiženje uplate PDV-a");
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanelLayout.rowWeights = new double[]
				{ 0.0, 0.0, 0.0, 0.1 };
				mainPanelLayout.rowHeights = new int[]
				{ 7, 7, 7, 7 };
				mainPanelLayout.columnWeights = new double[]
				{ 0.0, 0.0, 0.1 };
				mainPanelLayout.columnWidths = new int[]
				{ 118, 137, 7 };
				mainPanel.setLayout(mainPanelLayout);
				{
					lblDatum = new JLabel();
					mainPanel.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
					// The label gets no text here; injectComponents fills it from the resource map
					// entry keyed by this component name.
					lblDatum.setName("lblDatum");
				}
				{
					lblIznos = new JLabel();
					mainPanel.add(lblIznos, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
					lblIznos.setName("lblIznos");
				}
				{
					dfDatum = new PzDateField();
					mainPanel.add(dfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				}
				{
					dfIznos = new PzDoubleField();
					mainPanel.add(dfIznos, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setBounds(195, 12, 133, 30);
					btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
					btnPotvrdi.setPreferredSize(new Dimension(120, 35));
					btnPotvrdi.addActionListener(this);
					btnPotvrdi.setActionCommand("potvrdi");
				}
			}
			pack();
			this.setSize(362, 163);
			this.setResizable(false);
			// Applies resource-map properties, such as label texts, to the named components in the
			// content pane; it runs after the components exist.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Commits only when every field in the panel passes validation.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (!mainPanel.validateForm(true))
			return;

		commit();
	}

	public Date getDatKnjizenja()
	{
		return (dfDatum.getVal());
	}

	/**
	 * Builds a new payment on every call, so nothing from an earlier call is reused. It carries
	 * only the date, the amount, the VAT payment type and the booking code.
	 */
	public PzDokument getNewDokument() throws Exception
	{
		this.uplata = new Uplata();
		uplata.setDatum(dfDatum.getVal());
		uplata.setIznos(dfIznos.getBigDecimal());
		uplata.setTip(TipDokumentConfig.get().UPLATA_PDV);
		uplata.setSfrKnjizenja(getSfrKnjizenja());
		return uplata;
	}
}
