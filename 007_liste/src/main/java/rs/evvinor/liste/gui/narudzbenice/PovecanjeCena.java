/*
 * Raises the price of every item on the session's list ("lista") by an entered percentage. When
 * the percentage is positive, actionPerformed updates each Artikallista in one transaction,
 * keeping the old prices in memory first. On success it refreshes the session table and closes the
 * dialog. On failure it reports the error, rolls back and puts the old prices back on the objects.
 * The Boolean constructor skips session and GUI setup and is the instance returned by
 * getGUIBuilderInstance.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

public class PovecanjeCena extends PzDialog{
	private JLabel lblGenPovCena;
	private PzDoubleField dfProcenatGPC;
	private PzButton btnPotvrdi;
	private PzPanel plGlavni;
	private Lista narudzbenica;
	
	public PovecanjeCena(PzDialog dialog) {
		super(dialog);
		narudzbenica = (Lista)getSession().getParameter("lista");
		initGUI();
				
	}

	private void initGUI() {
		try {
			setTitle("Povećanje cena");
			plGlavni = new PzPanel();
			plGlavni.setPaintGradient(true);
			GridBagLayout plGlavniLayout = new GridBagLayout();
			getContentPane().add(plGlavni, BorderLayout.CENTER);

			plGlavniLayout.rowWeights = new double[] { 0.0, 0.1 };
			plGlavniLayout.rowHeights = new int[] { 42, 7 };
			plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
			plGlavniLayout.columnWidths = new int[] { 130, 100, 20 };

			plGlavni.setLayout(plGlavniLayout);

			lblGenPovCena = new JLabel();
			plGlavni.add(
					lblGenPovCena,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
			lblGenPovCena.setText("Procenat povećanja");
			
			btnPotvrdi = new PzButton();
			plGlavni.add(
					btnPotvrdi,
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
			btnPotvrdi.setText("Potvrdi");
			btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
			btnPotvrdi.setPreferredSize(new Dimension(120, 30));
			btnPotvrdi.addActionListener(this);
			
			dfProcenatGPC = new PzDoubleField();
			plGlavni.add(
					dfProcenatGPC,
					new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
			dfProcenatGPC.setPreferredSize(new Dimension(60, 24));
			dfProcenatGPC.setFont(new Font("Tahoma",Font.PLAIN,14));
			// The percentage is shown and parsed with the VAT-rate decimal format.
			dfProcenatGPC.setDecimalFormat(PzFormatFactory.getStopaPDVFormat());
			// Focus cannot leave the field unless the value is above zero; actionPerformed applies
			// the same check again.
			dfProcenatGPC.setInputVerifier(new InputVerifier() {
				@Override
				public boolean verify(JComponent input) {
					if (dfProcenatGPC.getVal() > 0)
						return true;
					else return false;
				}
			});
			
			pack();
			setSize(300, 108);
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A zero or negative percentage does nothing and leaves the dialog open.
		if(dfProcenatGPC.getVal() > 0){
			EntityManager em = PzEntityManager.getEm();
			// Keys are compared by reference, so every list item gets its own entry whatever its
			// equals method says.
			Map<Artikallista, BigDecimal> stareCene = new IdentityHashMap<Artikallista, BigDecimal>();
			try{
				em.getTransaction().begin();
				for (Artikallista aLista :  narudzbenica.getArtikallistas()){
					stareCene.put(aLista, aLista.getCena());
					// Example: a price of 200 raised by 10 gives 200 + (200/100)*10 = 220, which
					// is then rounded through getFakturnaCena.
					Double cena = aLista.getCena().doubleValue() + (aLista.getCena().doubleValue()/100)*dfProcenatGPC.getVal();
					aLista.setCena(BDConverter.getFakturnaCena(cena));
					PzEntityManager.update(aLista, em);
				}
				em.getTransaction().commit();
				
				((PzTable)getSession().getParameter("tabela")).refreshData();				
				dispose();
			}catch (Exception e1){
				PzMysqlExceptionHandler.handle(this, e1);
				if(em.getTransaction().isActive()){
					em.getTransaction().rollback();
				}
				// A rollback does not change field values on the Java objects, so the saved prices
				// are restored by hand, keeping the in-memory list in step with the database.
				for (Map.Entry<Artikallista, BigDecimal> stara : stareCene.entrySet()){
					stara.getKey().setCena(stara.getValue());
				}
			}finally{
				em.close();
			}
		}
		
	}

	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, so no session parameter is read and no components are
		// built.
		return new PovecanjeCena(Boolean.FALSE);
	}

	public PovecanjeCena(Boolean initGUI) {
	}
	
}
