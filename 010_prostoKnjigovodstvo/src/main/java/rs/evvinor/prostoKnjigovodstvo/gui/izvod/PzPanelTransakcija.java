package rs.evvinor.prostoKnjigovodstvo.gui.izvod;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodManager;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.TransakcijaIzvodaBanke;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.PzComponentFactory;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

/**
 * One transaction of the imported statement: what the bank says, the komitent it is booked to
 * (known from the partner's account, or chosen in the field) and the payment it makes.
 */
public class PzPanelTransakcija extends PzPanel {

	private static final long serialVersionUID = 1L;
	private final IzvodManager izvodManager;
	private TransakcijaIzvodaBanke transakcija;
	private Komitent komitent;
	private Uplata uplata;
	private final JLabel lblTransakcija = new JLabel();
	private final JLabel lblKomitent = new JLabel();
	private final JLabel lblUplata = new JLabel();
	private final PzNumericOnlyTextField numSifraKomitenta;

	public PzPanelTransakcija(IzvodManager izvodManager) {
		this.izvodManager = izvodManager;
		izvodManager.addPanel(this);
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new GridBagLayout());
		numSifraKomitenta = PzComponentFactory.createKomitentField();
		numSifraKomitenta.setColumns(8);
		numSifraKomitenta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				PzPanelTransakcija.this.izvodManager.getDlg().setCurrent(PzPanelTransakcija.this);
			}
		});
		add(lblTransakcija, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		add(new JLabel("Komitent:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		add(numSifraKomitenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		add(lblKomitent, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 5), 0, 0));
		add(lblUplata, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
	}

	/** Shows the transaction; a partner account known in table tekuciracun gives its komitent. */
	public void setTransakcija(TransakcijaIzvodaBanke t, EntityManager em) {
		this.transakcija = t;
		lblTransakcija.setText((t.isUlaz() ? "Uplata od: " : "Isplata za: ") + t.getNaziv() + " (" + t.getBrRacuna() + ")  iznos "
				+ t.getIznos() + "  " + (t.getOpis() == null ? "" : t.getOpis()));
		Tekuciracun tr = getTekuciRacun(em);
		if (tr != null && tr.getKomitent() != null) {
			setKomitentAndCheck(tr.getKomitent());
		}
		setUplate(em, false, true);
	}

	/** Takes the komitent for the transaction; false where there is none. */
	public boolean setKomitentAndCheck(Komitent k) {
		if (k == null) return false;
		komitent = k;
		numSifraKomitenta.setVal(k.getSfrKomitent());
		lblKomitent.setText(k.getNaziv());
		return true;
	}

	/**
	 * Makes the payment the transaction books for its komitent: from a customer (in) or to a
	 * supplier (out), or an advance received or given where avans; prikazi shows it on the panel.
	 */
	public void setUplate(EntityManager em, boolean avans, boolean prikazi) {
		if (komitent == null) {
			uplata = null;
		} else {
			TipDokumentConfig tc = TipDokumentConfig.get();
			uplata = new Uplata();
			uplata.setTip(transakcija.isUlaz() ? (avans ? tc.UPLATA_PRIMLJEN_AVANS : tc.UPLATA_KUPCA) : (avans ? tc.UPLATA_DAT_AVANS : tc.UPLATA_DOBAVLJACU));
			uplata.setPodTip(tc.PODTIP_UPLATA_VIRMAN);
			uplata.setKomitent(em.find(Komitent.class, komitent.getSfrKomitent()));
			uplata.setDatum(transakcija.getDatum());
			uplata.setIznos(transakcija.getIznos());
			uplata.setOpis(transakcija.getOpis());
			uplata.setPoruka(transakcija.getIdTransakcijeFormatiran());
		}
		if (prikazi) {
			lblUplata.setText(uplata == null ? "Izaberite komitenta." : TipDokumentConfig.getNameByValue(uplata.getTip(), null) + ": " + uplata.getIznos());
		}
	}

	/** The partner's account, a new one (not yet saved) where the database does not know it. */
	@SuppressWarnings("unchecked")
	public Tekuciracun getTekuciRacun(EntityManager em) {
		if (transakcija.getBrRacuna() == null || transakcija.getBrRacuna().isEmpty()) return null;
		List<Tekuciracun> l = em.createQuery("SELECT t FROM Tekuciracun t WHERE t.brRacuna = :br").setParameter("br", transakcija.getBrRacuna()).getResultList();
		if (!l.isEmpty()) return l.get(0);
		Tekuciracun tr = new Tekuciracun();
		tr.setBrRacuna(transakcija.getBrRacuna());
		return tr;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public Uplata getUplata() {
		return uplata;
	}

	public TransakcijaIzvodaBanke getTransakcijaIzvodaBanke() {
		return transakcija;
	}
}
