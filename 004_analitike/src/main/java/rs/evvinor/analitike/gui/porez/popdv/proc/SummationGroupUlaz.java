/*
 * Groups of input-side rules that each pick document rows and add their amounts into running
 * totals. Every nested class pairs accept, a filter over an Object[] row read by fixed index, with
 * process, which feeds chosen columns into the inherited add methods (OslSP, OslBP, OsnHi, OsnLo,
 * THi, TLo). In most process methods a true dok[5] flips the sign, so such rows lower the totals.
 * Several classes only override accept and reuse a parent's process, so changing that process also
 * changes the groups that extend it.
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

import rs.evvinor.globals.TipDokumentConfig;

public class SummationGroupUlaz {

    /**
     * Takes every row, with no filter, and sums all six amount columns.
     */
    public static class SumUvoz extends SummationGroup {
        @Override
        public boolean accept(Object[] dok) {
            return true;
        }

        @Override
        public void process(Object[] dok) {
            // Example: with dok[5] false and dok[8] = 100, OsnHi grows by 100; with dok[5] true it
            // falls by 100.
            if (!asBool(dok[5])) { // Ne knjizno.
                addOslSP(bigDecimal(dok[28]));
                addOslBP(bigDecimal(dok[27]));
                addTHi(bigDecimal(dok[11]));
                addTLo(bigDecimal(dok[12]));
                addOsnHi(bigDecimal(dok[8]));
                addOsnLo(bigDecimal(dok[9]));
            } else {
                addOslSP(bigDecimal(dok[28]).negate());
                addOslBP(bigDecimal(dok[27]).negate());
                addTHi(bigDecimal(dok[11]).negate());
                addTLo(bigDecimal(dok[12]).negate());
                addOsnHi(bigDecimal(dok[8]).negate());
                addOsnLo(bigDecimal(dok[9]).negate());
            }
        }
    }

    /**
     * Rows with dok[19] true whose dok[7] is SA_PRAVOM or BEZ_PRAVA. Its process is also used by
     * DomaciZaduzenjeSaPdv, DomaciInterniObracun and DomaciInterniZaduzenje.
     */
    public static class DomaciSaPdv extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (asBool(dok[19]) && ("SA_PRAVOM".equals(dok[7]) || "BEZ_PRAVA".equals(dok[7]))
                && 3 != (Integer)dok[34]) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            if (!asBool(dok[5])) { // Ne knjizno.
                addOslSP(bigDecimal(dok[28]));
                addOslBP(bigDecimal(dok[27]));
                addOsnHi(bigDecimal(dok[8]));
                addOsnLo(bigDecimal(dok[9]));
                addTHi(bigDecimal(dok[11]));
                addTLo(bigDecimal(dok[12]));
            } else {
                addOslSP(bigDecimal(dok[28]).negate());
                addOslBP(bigDecimal(dok[27]).negate());
                addOsnHi(bigDecimal(dok[8]).negate());
                addOsnLo(bigDecimal(dok[9]).negate());
                addTHi(bigDecimal(dok[11]).negate());
                addTLo(bigDecimal(dok[12]).negate());
            }
        }
    }

    /**
     * Takes only the BEZ_PRAVA part of what DomaciSaPdv accepts, so such rows also match that
     * wider group.
     */
    public static class DomaciBezPrava extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (asBool(dok[19]) && "BEZ_PRAVA".equals(dok[7])  && 3 != (Integer)dok[34]) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            // Unlike DomaciSaPdv, a row whose dok[1] is KNJIZNO_ODOBRENJE_DOBAVLJACA is also
            // negated, even with dok[5] false.
            if (!asBool(dok[5]) && !TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])) { // Ne knjizno.
                addOslSP(bigDecimal(dok[28]));
                addOslBP(bigDecimal(dok[27]));
                addOsnHi(bigDecimal(dok[8]));
                addOsnLo(bigDecimal(dok[9]));
                addTHi(bigDecimal(dok[11]));
                addTLo(bigDecimal(dok[12]));
            } else {
                addOslSP(bigDecimal(dok[28]).negate());
                addOslBP(bigDecimal(dok[27]).negate());
                addOsnHi(bigDecimal(dok[8]).negate());
                addOsnLo(bigDecimal(dok[9]).negate());
                addTHi(bigDecimal(dok[11]).negate());
                addTLo(bigDecimal(dok[12]).negate());
            }
        }
    }

    /**
     * Keeps the parent's process and only swaps the filter: it needs a
     * KNJIZNO_ZADUZENJE_DOBAVLJACA row and reads the SA_PRAVOM or BEZ_PRAVA value from dok[30]
     * instead of dok[7], with no dok[34] test.
     */
    public static class DomaciZaduzenjeSaPdv extends DomaciSaPdv {

        @Override
        public boolean accept(Object[] dok) {
            if (   asBool(dok[19])
                && TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA.equals(dok[1])
                && ("SA_PRAVOM".equals(dok[30]) || "BEZ_PRAVA".equals(dok[30]))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The KNJIZNO_ODOBRENJE_DOBAVLJACA counterpart of DomaciZaduzenjeSaPdv, with its own process.
     */
    public static class DomaciOdobrenjeSaPdv extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (   asBool(dok[19])
                && TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])
                && ("SA_PRAVOM".equals(dok[30]) || "BEZ_PRAVA".equals(dok[30]))) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Always subtracts, whatever dok[5] holds, so an accepted row can only lower the six
         * totals.
         */
        @Override
        public void process(Object[] dok) {
            addOslSP(bigDecimal(dok[28]).negate());
            addOslBP(bigDecimal(dok[27]).negate());
            addOsnHi(bigDecimal(dok[8]).negate());
            addOsnLo(bigDecimal(dok[9]).negate());
            addTHi(bigDecimal(dok[11]).negate());
            addTLo(bigDecimal(dok[12]).negate());
        }
    }

    /**
     * Only dok[20] is summed here, and only into OslSP.
     */
    public static class DomaciOslobodjeno extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (asBool(dok[19]) && "OSLOBODJENO".equals(dok[7])) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            if (!asBool(dok[5])) {
                addOslSP(bigDecimal(dok[20]));
            } else {
                addOslSP(bigDecimal(dok[20]).negate());
            }
        }
    }

    /**
     * Adds dok[29] with no sign check, where DomaciOslobodjeno reads dok[20].
     */
    public static class DomaciZaduzenjeOslobodjeno extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (   asBool(dok[19])
                && TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA.equals(dok[1])
                && "OSLOBODJENO".equals(dok[30])) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            addOslSP(bigDecimal(dok[29]));
        }
    }

    /**
     * Mirror of DomaciZaduzenjeOslobodjeno for KNJIZNO_ODOBRENJE_DOBAVLJACA rows; dok[29] is
     * always subtracted.
     */
    public static class DomaciOdobrenjeOslobodjeno extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (   asBool(dok[19])
                && TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])
                && "OSLOBODJENO".equals(dok[30])) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            addOslSP(bigDecimal(dok[29]).negate());
        }
    }

    /**
     * Rows where both dok[19] and dok[21] are false; only the two Osn totals are touched.
     */
    public static class Ino extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (!asBool(dok[19]) && !asBool(dok[21])) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            if (!asBool(dok[5])) { // Ne knjizno.
                addOsnHi(bigDecimal(dok[8]));
                addOsnLo(bigDecimal(dok[9]));
            } else {
                addOsnHi(bigDecimal(dok[8]).negate());
                addOsnLo(bigDecimal(dok[9]).negate());
            }
        }
    }

    /**
     * Same filter as Ino plus a KNJIZNO_ZADUZENJE_DOBAVLJACA type, so any row accepted here also
     * passes Ino's accept.
     */
    public static class InoZaduzenje extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (   !asBool(dok[19])
                && !asBool(dok[21])
                && TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA.equals(dok[1])) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            // Adds dok[29] into OsnHi alone, with no sign check.
            addOsnHi(bigDecimal(dok[29]));
        }
    }

    /**
     * Like InoZaduzenje, but for KNJIZNO_ODOBRENJE_DOBAVLJACA rows, and dok[29] is subtracted.
     */
    public static class InoOdobrenje extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (   !asBool(dok[19])
                && !asBool(dok[21])
                && TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            addOsnHi(bigDecimal(dok[29]).negate());
        }
    }

    /**
     * Rows with dok[19] true and dok[21] false; only OslSP is changed.
     */
    public static class DomaciNijeObveznik extends SummationGroup {

        @Override
        public boolean accept(Object[] dok) {
            if (asBool(dok[19]) && !asBool(dok[21])) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            // The column depends on the case: dok[5] false on a non-odobrenje row adds dok[20],
            // dok[5] true subtracts dok[20], and the rest subtracts dok[29].
            if (!asBool(dok[5]) && !TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])) {
                addOslSP(bigDecimal(dok[20]));
            } else if (asBool(dok[5])) {
                addOslSP(bigDecimal(dok[20]).negate());
            } else if (TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])) {
                addOslSP(bigDecimal(dok[29]).negate());
            }
        }
    }

    /**
     * Reuses DomaciSaPdv.process for rows whose dok[7] is OBRACUNAT_SA_PRAVOM; the document type
     * is not checked.
     */
    public static class DomaciInterniObracun extends DomaciSaPdv {

        @Override
        public boolean accept(Object[] dok) {
            if (asBool(dok[19]) && "OBRACUNAT_SA_PRAVOM".equals(dok[7])) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reuses DomaciSaPdv.process through DomaciZaduzenjeSaPdv, but reads OBRACUNAT_SA_PRAVOM from
     * dok[7], not dok[30] as its parent does.
     */
    public static class DomaciInterniZaduzenje extends DomaciZaduzenjeSaPdv {
        @Override
        public boolean accept(Object[] dok) {
            if (   asBool(dok[19])
                && TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA.equals(dok[1])
                && "OBRACUNAT_SA_PRAVOM".equals(dok[7])) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Inherits the always-negating process of DomaciOdobrenjeSaPdv for OBRACUNAT_SA_PRAVOM
     * odobrenje rows.
     */
    public static class DomaciInterniOdobrenje extends DomaciOdobrenjeSaPdv {
        @Override
        public boolean accept(Object[] dok) {
            if (   asBool(dok[19])
                && TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])
                && "OBRACUNAT_SA_PRAVOM".equals(dok[7])) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only dok[38] and dok[39] are used, summed into OsnHi and THi.
     */
    public static class S1 extends SummationGroup {
        @Override
        public boolean accept(Object[] dok) {
            // Both columns must be non-null, so a row holding only one of them is left out.
            if (dok[38] != null && dok[39] != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void process(Object[] dok) {
            // A KNJIZNO_ODOBRENJE_DOBAVLJACA row is subtracted even when dok[5] is false; e.g.
            // dok[38] = 50 lowers OsnHi by 50.
            if (!asBool(dok[5]) && !TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA.equals(dok[1])) { // Ne knjizno.
                addOsnHi(bigDecimal(dok[38]));
                addTHi(bigDecimal(dok[39]));
            } else {
                addOsnHi(bigDecimal(dok[38]).negate());
                addTHi(bigDecimal(dok[39]).negate());
            }
        }
    }
}
