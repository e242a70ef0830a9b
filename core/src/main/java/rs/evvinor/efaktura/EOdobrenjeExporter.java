package rs.evvinor.efaktura;

import java.awt.Component;
import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.swing.JFileChooser;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Fakturaopstidokument;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;

/**
 * Writes a credit or debit note to customers as an electronic document (XML): the note's number,
 * date and type, seller and buyer with their tax numbers, one line per invoice it corrects, and
 * the total. init builds it, export saves it to a file the user picks, getXml hands it to the
 * transport.
 */
public class EOdobrenjeExporter {

	private final ZaduzenjeOdobrenje dokument;
	private Document xml;

	public EOdobrenjeExporter(ZaduzenjeOdobrenje dokument) {
		this.dokument = dokument;
	}

	public void init() throws Exception {
		Firma firma = PzFirma.getFirma();
		xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = xml.createElement("CreditNote");
		xml.appendChild(root);
		add(root, "ID", dokument.getOznDokumenta());
		add(root, "IssueDate", dokument.getDatum() == null ? null : dokument.getDatum().toString());
		add(root, "DueDate", dokument.getDatValute() == null ? null : dokument.getDatValute().toString());
		add(root, "TypeCode", dokument.getTip());
		add(root, "Note", dokument.getPoruka());
		Element seller = add(root, "Supplier", null);
		add(seller, "Name", firma == null ? null : firma.getNaziv());
		add(seller, "TaxID", firma == null ? null : firma.getPib());
		Element buyer = add(root, "Customer", null);
		add(buyer, "Name", dokument.getKomitent() == null ? null : dokument.getKomitent().getNaziv());
		add(buyer, "TaxID", dokument.getKomitent() == null ? null : dokument.getKomitent().getPib());
		if (dokument.getFakturaopstidokuments() != null) {
			for (Fakturaopstidokument s : dokument.getFakturaopstidokuments()) {
				Element line = add(root, "Line", null);
				add(line, "InvoiceID", s.getFaktura() == null ? null : s.getFaktura().getOznDokumenta());
				add(line, "Amount", amount(s.getIznos()));
				add(line, "Tax", s.getPorez());
			}
		}
		add(root, "TaxAmount", amount(dokument.getPdvIznos()));
		add(root, "PayableAmount", amount(dokument.getIznos()));
	}

	private static String amount(BigDecimal b) {
		return b == null ? null : b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private Element add(Element parent, String name, String text) {
		Element e = xml.createElement(name);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	/** The document as XML text; init must have run. */
	public String getXml() throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(xml), new StreamResult(w));
		return w.toString();
	}

	/** Saves the document to a file the user chooses; nothing happens if he cancels. */
	public void export(Component parent) throws Exception {
		JFileChooser fc = new JFileChooser();
		fc.setSelectedFile(new File("odobrenje_" + dokument.getOznDokumenta() + ".xml"));
		if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		java.nio.file.Files.write(fc.getSelectedFile().toPath(), getXml().getBytes("UTF-8"));
	}
}
