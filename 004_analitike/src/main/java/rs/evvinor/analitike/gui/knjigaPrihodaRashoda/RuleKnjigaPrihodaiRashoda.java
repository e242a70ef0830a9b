/*
 * Turns one raw document row into the 26 columns of a book of income and expenses, and builds the
 * text description for that row. getPriRasSet reads an Object[] of at least 41 positional values
 * and flips the sign of every decimal when the row is a reversal. It then resets its output fields
 * and fills the revenue, VAT, expense and current-account columns according to the document type
 * and, for PK1 documents, the subtype. It calls the static getDocumentOpis for the description,
 * which picks a label per type and subtype and, for bank statements, looks up an entity through a
 * new EntityManager. The instance fields hold the values of the most recent row only, and each
 * call overwrites them.
 */
package rs.evvinor.analitike.gui.knjigaPrihodaRashoda;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Izvodbanke;
import rs.evvinor.db.entity.Knjigaprihodarashoda;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * Fields are working state for getPriRasSet: inputs copied from the row, and output columns that
 * each call resets or recomputes before it builds the result.
 */
public class RuleKnjigaPrihodaiRashoda {
	Integer key;
	String rj;
	String opis;
	String tipDokumenta;
	Integer storno,rbroj;
	Date datum;
	String oznDokumenta;
	String podTip;
	String sfrkomitent;
        String opisDok;
        /**
         * Output columns start at zero and are reset at the top of every getPriRasSet call, except
         * ukupanprihod, which is always rebuilt as a sum just before returning.
         */
        BigDecimal prihodt1=BigDecimal.ZERO;
	BigDecimal prihodt2=BigDecimal.ZERO;
	BigDecimal prihodbezPdv=BigDecimal.ZERO;
	BigDecimal uslugesaPdv=BigDecimal.ZERO;
	BigDecimal uslugebezPdv=BigDecimal.ZERO;
	BigDecimal ostaliprihodi=BigDecimal.ZERO;
	BigDecimal ukupanprihod=BigDecimal.ZERO;
	BigDecimal pdvobracunat=BigDecimal.ZERO;
	BigDecimal pdvprethodni=BigDecimal.ZERO;
	BigDecimal pdvplacen=BigDecimal.ZERO;
	BigDecimal nabvr=BigDecimal.ZERO;
	BigDecimal vredsopstvenih=BigDecimal.ZERO;
	BigDecimal ruc=BigDecimal.ZERO;
	BigDecimal pdvukalkulisan=BigDecimal.ZERO;
	BigDecimal ukupnaprodvrednost=BigDecimal.ZERO;
	BigDecimal troskovizarada=BigDecimal.ZERO;
	BigDecimal troskoviproizvodusl=BigDecimal.ZERO;
	BigDecimal finanstroskovi=BigDecimal.ZERO;
	BigDecimal ukupnirashodi=BigDecimal.ZERO;
	BigDecimal tekuciulaz=BigDecimal.ZERO;
	BigDecimal tekuciizlaz=BigDecimal.ZERO;
	BigDecimal iznos=BigDecimal.ZERO;
	/**
	 * The t values feed prihodt1 and prihodt2, and the u values feed uslugesaPdv and uslugebezPdv;
	 * suffixes 1 and 2 pair a base with its VAT amount, and the 0 variants are bases with no VAT
	 * added.
	 */
	BigDecimal t1osn=BigDecimal.ZERO;
	BigDecimal t2osn=BigDecimal.ZERO;
	BigDecimal t0osn=BigDecimal.ZERO;
	BigDecimal u1osn=BigDecimal.ZERO;
	BigDecimal u2osn=BigDecimal.ZERO;
	BigDecimal u0osn=BigDecimal.ZERO;
	BigDecimal t1pdv=BigDecimal.ZERO;
	BigDecimal t2pdv=BigDecimal.ZERO;
	BigDecimal u1pdv=BigDecimal.ZERO;
	BigDecimal u2pdv=BigDecimal.ZERO;
	BigDecimal razlikauceni=BigDecimal.ZERO;
	String pdv="";
	BigDecimal popisnaVrednost=BigDecimal.ZERO;
	/**
	 * Generic slots dok[28] to dok[36]; outside PK1 documents only tekuciU and tekuciI are read
	 * (by POPIS and IZVOD_BANKE), while the PK1 subtypes map every slot to a different output
	 * column.
	 */
	BigDecimal tekuciU=BigDecimal.ZERO;
	BigDecimal tekuciI=BigDecimal.ZERO;
	BigDecimal troskoviUsluga=BigDecimal.ZERO;
	BigDecimal rucPocetno=BigDecimal.ZERO;
	BigDecimal finanRashodi=BigDecimal.ZERO;
	BigDecimal ukupanRashod=BigDecimal.ZERO;
	BigDecimal val1=BigDecimal.ZERO;
	Integer iddok;
	Integer saPorezom;
	BigDecimal iznosBezPoreza;
	/**
	 * Evaluated once per instance, when the field initializer runs at construction.
	 */
	Short pdvObveznik = PzFirma.getFirma().getPdvObveznik();
	
		/**
		 * Values from slots 21 to 27 and 37 to 38, used by KALKULACIJA, RACUN_DOBAVLJACA,
		 * VAN_ANALITIKE and ZAPISNIK_OTPREMNICE, and by the PK1 supplier subtypes through
		 * pdvRucDob.
		 */
		private BigDecimal nabavnaVrednost;
		private BigDecimal prodajnaVrednost;
		private BigDecimal pdvTroskovi;
		private BigDecimal razlikauceniKalkulacija;
		private BigDecimal pdvUkalkulisaniKalkulacija;
		private BigDecimal pdvUlazKalkulacija;
		private String podTipRacDob;
		private String pdvRucDob;
	
		
	/**
	 * The body is empty, but the declared checked Exception still forces callers to catch or
	 * declare it.
	 */
	public RuleKnjigaPrihodaiRashoda() throws Exception{
		
	}

	/**
	 * dok needs at least 41 entries in a fixed layout: 0 id, 1 rj, 2 date, 3 type, 4 subtype, 5
	 * document mark, 7 storno flag, 8 komitent code, 9 tax flag, then amounts up to index 40. A
	 * wrong type in any slot that is read throws ClassCastException. The result is a new array of
	 * key, rj, date and description, then six revenue columns with their total, three VAT columns,
	 * nine expense columns, current in and out, and iddok.
	 */
	public Object[] getPriRasSet(Object[] dok){
		
			key=(Integer)dok[0];
			rj=(String)dok[1];
			tipDokumenta=(dok[3] ==  null)? "":(String)dok[3] ;
			storno=(dok[7]==null)? 0:(Integer)dok[7];
                        // When the flag is 1, every BigDecimal and Double entry of the caller's
                        // array is negated in place before anything is read, so every amount below
                        // carries the reversed sign; for example dok[19]=120 becomes -120. Integer
                        // and String entries, the flag among them, are left unchanged, and the
                        // caller keeps the negated array after the call.
                        if(storno==1){
					// NAPRAVI SVE NEGATIVNO
						for(int i=0;i< dok.length;i++){
						 if(dok[i] instanceof BigDecimal)
							dok[i]=((BigDecimal) dok[i]).negate();
						 else if(dok[i] instanceof Double)
							dok[i]=((Double) dok[i])*(-1);
						}
                        }
			datum=(Date)dok[2];
			oznDokumenta=(dok[5] ==  null)? "":(String)dok[5];
			sfrkomitent=(dok[8] ==  null)? "":(String)dok[8];
			podTip=(dok[4]== null)? "":(String)dok[4];
			// rbroj and iddok are cast with no null default; rbroj is printed in the KALKULACIJA
			// descriptions.
			rbroj=(Integer)dok[24];
                        this.iddok=(Integer)dok[0];
			// rj is passed in the opis position, so for KEPU_DOKUMENT rows the description is the
			// rj value. VAN_ANALITIKE and most PK1 subtypes later replace this text with
			// oznDokumenta.
			opis=getDocumentOpis(tipDokumenta, datum, oznDokumenta,sfrkomitent,rbroj,rj,storno,podTip,this.iddok);
                     
			 // A saPorezom of 0 selects the branches that put an untaxed amount in prihodbezPdv or
			 // uslugebezPdv; a null slot counts as 0.
			 saPorezom=(dok[9]==null)? 0:(Integer)dok[9];		//PK1
			 iznosBezPoreza=(dok[10]==null)? BigDecimal.ZERO:(BigDecimal)dok[10];
			 iznos=(dok[19]==null)? BigDecimal.ZERO:(BigDecimal)dok[19];
			 t1osn=(dok[11]==null)? BigDecimal.ZERO:(BigDecimal)dok[11];
			 t2osn=(dok[13]==null)? BigDecimal.ZERO:(BigDecimal)dok[13];
			 t0osn=(dok[17]==null)? BigDecimal.ZERO:(BigDecimal)dok[17];
			 u1osn=(dok[15]==null)? BigDecimal.ZERO:(BigDecimal)dok[15];
			 u1pdv=(dok[16]==null)? BigDecimal.ZERO:(BigDecimal)dok[16];
			 u0osn=(dok[18]==null)? BigDecimal.ZERO:(BigDecimal)dok[18];
			 t1pdv=(dok[12]==null)? BigDecimal.ZERO:(BigDecimal)dok[12];
			 t2pdv=(dok[14]==null)? BigDecimal.ZERO:(BigDecimal)dok[14];
			 u2osn=(dok[39]==null)? BigDecimal.ZERO:(BigDecimal)dok[39];
			 u2pdv=(dok[40]==null)? BigDecimal.ZERO:(BigDecimal)dok[40];
			 razlikauceni=(dok[20]==null)? BigDecimal.ZERO:(BigDecimal)dok[20];
			 nabavnaVrednost=(dok[21]==null)? BigDecimal.ZERO: (BigDecimal)dok[21];
			 prodajnaVrednost=(dok[22]==null)? BigDecimal.ZERO: (BigDecimal)dok[22];
			 pdvTroskovi=(dok[23]==null)? BigDecimal.ZERO: (BigDecimal)dok[23];
			 razlikauceniKalkulacija=(dok[25]==null)? BigDecimal.ZERO: (BigDecimal)dok[25];
			 pdvUlazKalkulacija=(dok[26]==null)? BigDecimal.ZERO: (BigDecimal)dok[26];
			 pdvUkalkulisaniKalkulacija=(dok[27]==null)? BigDecimal.ZERO: (BigDecimal)dok[27];
			 this.tekuciU=(dok[28]==null )? BigDecimal.ZERO:(BigDecimal)dok[28];		//PK1
			 this.tekuciI=(dok[29]==null )? BigDecimal.ZERO:(BigDecimal)dok[29];		//PK1
			 // Compared with "SA_PRAVOM" for supplier rows; a null slot becomes the empty string,
			 // so that comparison never sees null.
			 this.pdv=(dok[30]==null )? "":(String)dok[30];
			 this.popisnaVrednost=(dok[31]==null )? BigDecimal.ZERO:(BigDecimal)dok[31];		//PK1
			 this.troskoviUsluga=(dok[32]==null )? BigDecimal.ZERO:(BigDecimal)dok[32];		//PK1
			 this.rucPocetno=(dok[33]==null )? BigDecimal.ZERO:(BigDecimal)dok[33];		//PK1
			 this.finanRashodi=(dok[34]==null )? BigDecimal.ZERO:(BigDecimal)dok[34];		//PK1
			 this.ukupanRashod=(dok[35]==null )? BigDecimal.ZERO:(BigDecimal)dok[35];		//PK1
			 this.val1=(dok[36]==null )? BigDecimal.ZERO:(BigDecimal)dok[36];		//PK1
			 this.podTipRacDob=(dok[37]==null )? "":(String)dok[37];		//PK1
			 this.pdvRucDob=(dok[38]==null )? "":(String)dok[38];		//PK1
		//prihod
		this.prihodt1 = BigDecimal.ZERO;
		this.prihodt2 = BigDecimal.ZERO;
		this.prihodbezPdv = BigDecimal.ZERO;
		this.uslugesaPdv = BigDecimal.ZERO;
		this.uslugebezPdv = BigDecimal.ZERO;
		this.ostaliprihodi = BigDecimal.ZERO;
		//pdv
		this.pdvobracunat = BigDecimal.ZERO;
		this.pdvprethodni = BigDecimal.ZERO;
		this.pdvplacen = BigDecimal.ZERO;
		//rashod
		this.nabvr = BigDecimal.ZERO;
		this.vredsopstvenih = BigDecimal.ZERO;
		this.ruc = BigDecimal.ZERO;
		this.pdvukalkulisan = BigDecimal.ZERO;
		this.ukupnaprodvrednost = BigDecimal.ZERO;
		this.troskovizarada = BigDecimal.ZERO;
		this.troskoviproizvodusl = BigDecimal.ZERO;
		this.finanstroskovi = BigDecimal.ZERO;
		this.ukupnirashodi = BigDecimal.ZERO;
		//tekuci
		this.tekuciizlaz = BigDecimal.ZERO;
		this.tekuciulaz = BigDecimal.ZERO;
                
		// For sales invoices each rate column holds its base plus VAT: t1osn 100 and t1pdv 20 give
		// prihodt1 120. The u pairs of both rates are summed into uslugesaPdv, and all four VAT
		// amounts go into pdvobracunat.
		if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA) || tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)){
				this.prihodt1 = t1osn.add(t1pdv);
				this.prihodt2 = t2osn.add(t2pdv);
				this.prihodbezPdv = BigDecimal.ZERO;
				this.uslugesaPdv = u1osn.add(u1pdv).add(u2osn).add(u2pdv);
				this.uslugebezPdv = u0osn;
				this.pdvobracunat = t1pdv.add(t2pdv).add(u1pdv).add(u2pdv);
				// With saPorezom 0 the untaxed amount goes to prihodbezPdv; the running
				// ukupanprihod computed here is replaced by the final sum before returning.
				if(saPorezom.equals(0)){
					prihodbezPdv = iznosBezPoreza;
					ukupanprihod = ukupanprihod.add(iznosBezPoreza);
				}
		}
		// Splits the amounts the same way as FAKTURA, then folds the goods columns into
		// uslugesaPdv and zeroes them, so the whole invoice appears as services: t1 giving 120 and
		// u1 giving 60 end as uslugesaPdv 180 with prihodt1 0.
		if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_USLUGA)){
			this.prihodt1 = t1osn.add(t1pdv);
			this.prihodt2 = t2osn.add(t2pdv);
			this.prihodbezPdv = BigDecimal.ZERO;
			this.uslugesaPdv = u1osn.add(u1pdv).add(u2osn).add(u2pdv);
			this.uslugebezPdv = u0osn;
			this.pdvobracunat = t1pdv.add(t2pdv).add(u1pdv).add(u2pdv);
			//ukupna prodajna vrednost
			this.uslugesaPdv = uslugesaPdv.add(prihodt1).add(prihodt2);
			//ukupan prihod = osnovica + pdv
			this.ukupanprihod = ukupanprihod.add(uslugesaPdv);
			// Untaxed services take iznos (dok[19]) rather than u0osn.
			if(saPorezom.equals(0)){
				uslugebezPdv = iznos;
				ukupanprihod = ukupanprihod.add(uslugebezPdv);
			}
			prihodt1 = BigDecimal.ZERO;
			prihodt2 = BigDecimal.ZERO;
		}
		// Fills only the two rate columns and pdvobracunat; the services and untaxed columns stay
		// at zero.
		if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_SERVISA)){
			this.prihodt1 = t1osn.add(t1pdv);
			this.prihodt2 = t2osn.add(t2pdv);
			this.pdvobracunat = t1pdv.add(t2pdv).add(u1pdv).add(u2pdv);
		}
		// Unlike FAKTURA, prihodbezPdv always takes t0osn, whatever the value of saPorezom.
		if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)){
			this.prihodt1 = t1osn.add(t1pdv);
			this.prihodt2 = t2osn.add(t2pdv);
			this.prihodbezPdv = t0osn;
			this.uslugesaPdv = u1osn.add(u1pdv).add(u2osn).add(u2pdv);
			this.uslugebezPdv = u0osn;
			this.pdvobracunat = t1pdv.add(t2pdv).add(u1pdv).add(u2pdv);
		}

		// Puts the purchase value in both nabvr and ukupnirashodi, and puts input VAT plus VAT on
		// costs into pdvprethodni.
		if(tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA)){
				this.nabvr = nabavnaVrednost;
				this.ukupnaprodvrednost = prodajnaVrednost;
				this.ruc = razlikauceniKalkulacija;
				this.ukupnirashodi = nabavnaVrednost;
				this.pdvprethodni = pdvUlazKalkulacija.add(pdvTroskovi);
				this.pdvukalkulisan = pdvUkalkulisaniKalkulacija;
		}
		// pdvprethodni is filled only when pdv is "SA_PRAVOM"; otherwise it keeps the zero set
		// above and the whole iznos counts as expense. Example: iznos 120, pdvUlazKalkulacija 20
		// and pdvTroskovi 0 give 100 with that value, or 120 without it.
		if(tipDokumenta.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)){
				if(pdv.equals("SA_PRAVOM")){
				   pdvprethodni = pdvUlazKalkulacija.add(pdvTroskovi);
				}
				// podTip chooses which one of the three expense columns is filled; an unmatched
				// subtype leaves all three at zero, but ukupnirashodi is still set.
				if(podTip.equals(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE)){
					this.troskovizarada = iznos.subtract(pdvprethodni);
				}
				else if(podTip.equals(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA)){
					this.troskoviproizvodusl = iznos.subtract(pdvprethodni);
				}
				else if(podTip.equals(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI)){
					this.finanstroskovi = iznos.subtract(pdvprethodni);
				}
				this.ukupnirashodi = iznos.subtract(pdvprethodni);
		}
		// These rows use abs, so a storno row still shows a positive expense, and pdvprethodni is
		// filled but not subtracted; the description becomes oznDokumenta.
		if(tipDokumenta.equals(TipDokumentConfig.get().VAN_ANALITIKE)){
			if(pdv.equals("SA_PRAVOM")){
				   pdvprethodni = pdvUlazKalkulacija.add(pdvTroskovi);
				}
				if(podTip.equals(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE)){
					this.troskovizarada = iznos.abs();
				}
				else if(podTip.equals(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA)){
					this.troskoviproizvodusl = iznos.abs();
				}
				else if(podTip.equals(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI)){
					this.finanstroskovi = iznos.abs();
				}
				this.ukupnirashodi = iznos.abs();
                                opis=oznDokumenta;
		}
		// The price difference goes into both ruc and ukupnaprodvrednost, and the two rate VAT
		// amounts are summed into pdvukalkulisan.
		if(tipDokumenta.equals(TipDokumentConfig.get().NIVELACIJA)){
			this.ruc = razlikauceni;
			this.ukupnaprodvrednost = razlikauceni;
			this.pdvukalkulisan = t1pdv.add(t2pdv);
		}
		// Uses the same column mapping as KALKULACIJA.
		if(tipDokumenta.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)){
			this.nabvr = nabavnaVrednost;
			this.ukupnaprodvrednost = prodajnaVrednost;
			this.ruc = razlikauceniKalkulacija;
			this.ukupnirashodi = nabavnaVrednost;
			this.pdvprethodni = pdvUlazKalkulacija.add(pdvTroskovi);
			this.pdvukalkulisan = pdvUkalkulisaniKalkulacija;
		}
		// The difference visak minus manjak goes into three columns: tekuciI 30 and tekuciU 50
		// give -20 in ukupnirashodi, ukupnaprodvrednost and nabvr.
		if(tipDokumenta.equals(TipDokumentConfig.get().POPIS)){
			BigDecimal manjak = tekuciU;
			BigDecimal visak = tekuciI;
			this.ukupnirashodi = visak.subtract(manjak);
			this.ukupnaprodvrednost = visak.subtract(manjak);
			this.nabvr = visak.subtract(manjak);
		}
		// Copies the current in and out amounts straight across, with no revenue or expense
		// columns.
		if(tipDokumenta.equals(TipDokumentConfig.get().IZVOD_BANKE)){
			tekuciulaz = tekuciU;
			tekuciizlaz = tekuciI;
		}
		
		// PK1 rows carry precomputed columns in the generic slots tekuciU, tekuciI,
		// popisnaVrednost, troskoviUsluga, rucPocetno, finanRashodi, ukupanRashod and val1. Each
		// subtype assigns those slots to output columns in its own order, so the slot names do not
		// describe the values in this block.
		if(tipDokumenta.equals(TipDokumentConfig.get().PK1_DOKUMENT)){
			// ukupnirashodi adds nabvr and the three cost columns: 100 + 10 + 5 + 2 gives 117.
			if(podTip.equals(TipDokumentConfig.get().PODTIP_RASHOD)){
						this.opis=oznDokumenta;
						this.nabvr=tekuciU;
						this.pdvukalkulisan=tekuciI;
						this.vredsopstvenih=popisnaVrednost;
						this.ruc=troskoviUsluga;
						this.troskovizarada=rucPocetno;
						this.troskoviproizvodusl=finanRashodi;
						this.finanstroskovi=ukupanRashod;
						// The sum takes the calculated VAT set above.
						this.ukupnaprodvrednost = nabvr.add(pdvukalkulisan).add(vredsopstvenih).add(ruc);
						this.ukupnirashodi = nabvr.add(troskovizarada).add(troskoviproizvodusl).add(finanstroskovi);
			}else if(podTip.equals(TipDokumentConfig.get().PODTIP_PRIHOD)){
					this.prihodt1=tekuciU;
					this.prihodt2=tekuciI;
					this.opis=oznDokumenta;
					this.prihodbezPdv=popisnaVrednost;
					this.uslugesaPdv=troskoviUsluga;
					this.uslugebezPdv=rucPocetno;
					this.ostaliprihodi=finanRashodi;
					this.ukupanprihod=iznos;
			}else if(podTip.equals(TipDokumentConfig.get().PODTIP_PDV)){
					this.pdvobracunat=tekuciU;
					this.pdvprethodni=tekuciI;
					this.pdvplacen=popisnaVrednost;
					this.opis=oznDokumenta;
			}else if(podTip.equals(TipDokumentConfig.get().PODTIP_TEKUCI)){
					this.tekuciulaz=tekuciU;
					this.tekuciizlaz=tekuciI;
					this.opis=oznDokumenta;
			}else if(podTip.equals(TipDokumentConfig.get().PODTIP_FAKTURA)){
					this.prihodt1=tekuciU;
					this.prihodt2=tekuciI;
					this.prihodbezPdv=BigDecimal.ZERO;
					this.uslugesaPdv=popisnaVrednost;
					this.uslugebezPdv=troskoviUsluga;
					this.pdvobracunat=rucPocetno;
					if(saPorezom==0){
						this.prihodbezPdv=finanRashodi;
						this.ukupanprihod=ukupanRashod;
					}
						
			}
                        else if(podTip.equals(TipDokumentConfig.get().PODTIP_FAKTURA_INTERNI_RACUN)){
					this.prihodt1=tekuciU;
					this.prihodt2=tekuciI;
					this.prihodbezPdv=BigDecimal.ZERO;
					this.uslugesaPdv=popisnaVrednost;
					this.uslugebezPdv=troskoviUsluga;
					this.pdvobracunat=rucPocetno;
					if(saPorezom==0){
						this.prihodbezPdv=finanRashodi;
						this.ukupanprihod=ukupanRashod;
					}
						
			}
			else if(podTip.equals(TipDokumentConfig.get().PODTIP_FAKTURA_USLUGA_PK1)){
			this.prihodt1 = tekuciU;
			this.prihodt2 = tekuciI;
			this.prihodbezPdv = BigDecimal.ZERO;
			this.uslugesaPdv = popisnaVrednost;
			this.uslugebezPdv =troskoviUsluga;
			this.pdvobracunat = rucPocetno;
			//ukupna prodajna vrednost
			this.uslugesaPdv = uslugesaPdv.add(prihodt1).add(prihodt2);
			//ukupan prihod = osnovica + pdv
			this.ukupanprihod = ukupanprihod.add(uslugesaPdv);
                         if(saPorezom==0){
                                this.ukupanprihod = ukupanprihod.add(uslugebezPdv);
                        }
			prihodt1 = BigDecimal.ZERO;
			prihodt2 = BigDecimal.ZERO;
                        
		}
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_FAKTURA_SERVISA_PK1)){
			this.prihodt1 = tekuciU;
			this.prihodt2 = tekuciI;
			this.pdvobracunat = popisnaVrednost;
		}
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_FISKALNI_IZVESTAJ_PK1)){
                this.prihodt1 = tekuciU;
		this.prihodt2 = tekuciI;
		this.prihodbezPdv = BigDecimal.ZERO;
		this.uslugesaPdv = popisnaVrednost;
		this.uslugebezPdv = troskoviUsluga;
		this.pdvobracunat = rucPocetno;
                }
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_PK1)){
		this.nabvr = tekuciU;
		this.ukupnaprodvrednost = tekuciI;
		this.ruc = popisnaVrednost;
		this.pdvprethodni = troskoviUsluga;
		this.pdvukalkulisan = rucPocetno;
		this.troskovizarada = finanRashodi;
		this.troskoviproizvodusl = ukupanRashod;
		this.finanstroskovi = val1;
                this.ukupnirashodi=tekuciU.add(finanRashodi).add(ukupanRashod).add(val1);
                }

                else if(podTip.equals(TipDokumentConfig.get().PODTIP_RACUN_DOBAVLJACA_PK1)){
		// pdvRucDob (dok[38]) plays the role that pdv plays for non-PK1 supplier rows.
		if(pdvRucDob.equals("SA_PRAVOM")){
		   pdvprethodni = tekuciU;
		}
		this.nabvr = rucPocetno;
		this.pdvukalkulisan = val1;
		this.vredsopstvenih = finanRashodi;
		this.ruc = ukupanRashod;
                //TROSKOVI ZARADA
		this.troskovizarada = tekuciI;
                //troskovi proizvoda i usluga
		this.troskoviproizvodusl =popisnaVrednost;
		//finansijski troskovi
		this.finanstroskovi = troskoviUsluga;
                // pdvprethodni takes tekuciU only when pdvRucDob is "SA_PRAVOM", and only
                // pdvprethodni is subtracted from iznos.
                this.ukupnirashodi=iznos.subtract(pdvprethodni);
                }
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_VAN_ANALITIKE_PK1)){
		// pdvprethodni may be filled here but is not subtracted, because the expense total is the
		// absolute value of iznos; the description becomes oznDokumenta.
		if(pdvRucDob.equals("SA_PRAVOM")){
		   pdvprethodni = tekuciU;
		}
		this.troskovizarada = tekuciI;
		this.troskoviproizvodusl = popisnaVrednost;
		this.finanstroskovi = troskoviUsluga;
		this.ukupnirashodi = iznos.abs();
		this.opis=oznDokumenta;
                }
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_NIVELACIJA_PK1)){
		this.ruc = tekuciU;
		this.ukupnaprodvrednost = tekuciI;
		// Reads dok[31], the same slot as popisnaVrednost but without its null default, so a null
		// there is returned as null; for storno rows the value is already negated.
		this.pdvukalkulisan = (BigDecimal)dok[31];
                }
		
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_ZAPISNIK_OTPREMNICE_PK1)){
		// Same mapping as PODTIP_KALKULACIJA_PK1 for the first columns, but ukupnirashodi is just
		// tekuciU.
		this.nabvr = tekuciU;
		this.ukupnaprodvrednost = tekuciI;
		this.ruc = popisnaVrednost;
		this.ukupnirashodi = tekuciU;
		this.pdvprethodni = troskoviUsluga;
		this.pdvukalkulisan = rucPocetno;
		}
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_POPIS_PK1)){
		// Fills nabvr, ukupnirashodi and ukupnaprodvrednost from three separate slots, with no
		// arithmetic.
		this.nabvr = tekuciU;
		this.ukupnirashodi = tekuciI;
                this.ukupnaprodvrednost=popisnaVrednost;
                }
                else if(podTip.equals(TipDokumentConfig.get().PODTIP_IZVOD_BANKE_PK1)){
                // Copies the current in and out amounts, as IZVOD_BANKE does.
                this.tekuciulaz=tekuciU;
                this.tekuciizlaz=tekuciI;
                }
        }
	// The revenue total is always rebuilt from the six revenue columns, replacing any value a
	// branch stored earlier; for example uslugesaPdv 180 and uslugebezPdv 0 give 180. VAT and
	// current-account columns are not part of it.
	ukupanprihod = prihodt1.add(prihodt2).add(prihodbezPdv).add(uslugebezPdv).add(uslugesaPdv).add(ostaliprihodi);		
	// key and iddok both come from dok[0], so the first and last entries of the result are equal.
	return new Object[]{key,rj,datum,opis,prihodt1,prihodt2,prihodbezPdv,uslugesaPdv,uslugebezPdv,ostaliprihodi,ukupanprihod,pdvobracunat,pdvprethodni,pdvplacen,nabvr,vredsopstvenih,ruc,pdvukalkulisan,ukupnaprodvrednost,troskovizarada,troskoviproizvodusl,finanstroskovi,ukupnirashodi,tekuciulaz,tekuciizlaz,this.iddok};
	
  }
   /**
    * Builds the description from the type and, for PK1, the subtype, and switches to reversal
    * wording when storno is 1 and the type has such wording. The opis parameter is returned
    * unchanged only for KEPU_DOKUMENT, and null is returned when no type matches.
    */
   public static String getDocumentOpis(String tipDokumenta,Date datum,String oznDok,String komitent,
			Integer rbroj,String opis,Integer storno,String podtip,Integer iddok){
		// A new formatter is made on each call; with a null date datumdok stays null, and string
		// concatenation prints it as "null".
		SimpleDateFormat formater=new SimpleDateFormat("dd.MM.yyyy");
		String datumdok=null;
		if(datum!=null)
		datumdok=formater.format(datum);
		
                 // A PK1 row whose subtype matches nothing leaves this block without returning and
                 // goes on to the type checks of the second chain, which end in null unless the
                 // type also matches one of them.
                 if (tipDokumenta.equals(TipDokumentConfig.get().PK1_DOKUMENT)) {
			if(podtip.equals(TipDokumentConfig.get().PODTIP_FAKTURA)){
				if(storno!=1)
                                   return "Faktura: "+oznDok+","+"od: "+datumdok;
				else
                                   return "Storno fakture: "+oznDok+","+"od: "+datumdok;
				}
                         // This is a separate if rather than an else-if, but the branch above
                         // always returns, so only one label is produced.
                         if(podtip.equals(TipDokumentConfig.get().PODTIP_FAKTURA_INTERNI_RACUN)){
                                    if(storno!=1)
                                   return "Interni račun: "+oznDok+","+"od: "+datumdok;
				else
                                   return "Storno interni račun: "+oznDok+","+"od: "+datumdok;
                        }
				else if(podtip.equals(TipDokumentConfig.get().PODTIP_FAKTURA_USLUGA_PK1)){
					if(storno!=1)
                                   return "Faktura usluga: "+oznDok+","+"od: "+datumdok;
					else
					   return "Storno fakture usluga: "+oznDok+","+"od: "+datumdok;
                                }
				else if(podtip.equals(TipDokumentConfig.get().PODTIP_FISKALNI_IZVESTAJ_PK1)){
					if(storno!=1)
                                         return "Dn. fiskalni izveštaj: "+oznDok+","+"od: "+datumdok;
					else
                                             return "Storno Dn. fiskalni izveštaj: "+oznDok+","+"od: "+datumdok;
					
                                }
			else if(podtip.equals(TipDokumentConfig.get().PODTIP_FAKTURA_SERVISA_PK1)){
					if(storno!=1)
                                    return "Faktura servisa: "+oznDok+","+"od: "+datumdok;
					else
                                            return "Storno fakture servisa: "+oznDok+","+"od: "+datumdok;
				}
				 else if(podtip.equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_PK1)){
					// Calculations are labelled with rbroj and komitent instead of oznDok.
					if(storno!=1)
                                       return "Kalkulacija: "+rbroj.toString()+","+"komitent: "+komitent+","+"od: "+datumdok;
					else
                                      return "Storno kalkulacije: "+rbroj.toString()+","+"komitent: "+komitent+","+"od: "+datumdok;
				}
                               else if(podtip.equals(TipDokumentConfig.get().PODTIP_RACUN_DOBAVLJACA_PK1)){
                                        // This subtype and the two that follow have no storno
                                        // wording.
                                        return "Račun dobavljača: "+oznDok+","+"od: "+datumdok;
				}
				else if(podtip.equals(TipDokumentConfig.get().PODTIP_NIVELACIJA_PK1)){
					return "Nivelacija: "+oznDok+","+"od: "+datumdok;
				}
				else if(podtip.equals(TipDokumentConfig.get().PODTIP_ZAPISNIK_OTPREMNICE_PK1)){
					return "Zapisnik otpremnice: "+oznDok+","+"od: "+datumdok;
				}
				else if(podtip.equals(TipDokumentConfig.get().PODTIP_POPIS_PK1)){
					if(storno!=1)
                                   return "Popis: "+oznDok+","+"od: "+datumdok;
					else
                                    return "Storno popisa: "+oznDok+","+"od: "+datumdok;
				}
				else if(podtip.equals(TipDokumentConfig.get().PODTIP_IZVOD_BANKE_PK1)){
                                    // Looks up the book entry by iddok and appends its getStrVal1
                                    // value after a slash; the manager is closed in finally,
                                    // whether the lookup returns or throws.
                                    EntityManager em = PzEntityManagerFactory.getInstance().createEm();
                                    try {
                                        Knjigaprihodarashoda knjiga = em.find(Knjigaprihodarashoda.class, iddok);
                                        return "Izvod iz banke: "+oznDok+"/"+knjiga.getStrVal1()+", od:"+datumdok;
                                    } finally {
                                        em.close();
                                    }
				}
			                       
					
			}
		else if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_SERVISA)){
		// FAKTURA_SERVISA belongs to the first chain; every type from FAKTURA_USLUGA onward is
		// tested in a second chain.
		if(storno!=1)
                     return "Faktura servisa: "+oznDok+","+"od: "+datumdok;
		else
                    return "Storno fakture servisa: "+oznDok+","+"od: "+datumdok;
	}
		if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_USLUGA)){
			if(storno!=1)
                    return "Faktura usluga: "+oznDok+","+"od: "+datumdok;
			else
                   return "Storno fakture usluga: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA)){
			if(storno!=1)
                        return "Faktura: "+oznDok+","+"od: "+datumdok;
			else
                      return "Storno fakture: "+oznDok+","+"od: "+datumdok;

		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA)){
			if(storno!=1)
                    return "Kalkulacija: "+rbroj.toString()+","+"komitent: "+komitent+","+"od: "+datumdok;
			else
                  return "Storno kalkulacije: "+rbroj.toString()+","+"komitent: "+komitent+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().POPIS)){
				if(storno!=1)
                        return "Popis: "+oznDok+","+"od: "+datumdok;
				else
                        return "Storno popisa: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().OTPIS)){
				if(storno!=1)
                          return "Otpis: "+oznDok+","+"od: "+datumdok;
				else
                          return "Storno otpisa: "+oznDok+","+"od: "+datumdok;
			 }
		else if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_PAZARA)){
			// Maps the subtype to a payment word and leaves out oznDok; an unknown subtype gives
			// an empty word, so the text reads "Uplata pazara, ,od: " followed by the date.
			String podtipstring="";
			if(podtip.equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_CEKOVI))
				podtipstring="čekovi";
			else if(podtip.equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_GOTOVINA))
				podtipstring="gotovina";
			else if(podtip.equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_PL_KARTICE))
				podtipstring="kartice";
			else if(podtip.equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_VIRMAN))
				podtipstring="virman";
			else
                podtipstring="";
                        return "Uplata pazara, "+podtipstring+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().NIVELACIJA)){
			return "Nivelacija: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals("VREDONOSNA_NIVELACIJA")){
			return "Nivelacija: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_PRIHODOM)){
			return "Zatvori prihodom: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_RASHODOM)){
			return "Zatvori rashodom: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA)){
				if(storno!=1)
                      return "Knj.zadu\u017e. kupca: "+oznDok+","+"komitent: "+komitent+","+"od: "+datumdok;
				else
                      return "Storno zadu\u017eenja kupca: "+oznDok+","+"komitent: "+komitent+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA)){
			if(storno!=1)
                        return "Knj.odob. kupca: "+oznDok+","+"komitent: "+komitent+","+"od: "+datumdok;
			else
                    return "Storno odobrenja kupca: "+oznDok+","+"komitent: "+komitent+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().INTERNI_NALOG)){
                     return "Interni nalog: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().PRIMO_PREDAJNICA)){
                     return "Primopredajnica: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().POVRATNICA)){
                     return "Povratnica: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE)){
                      return "Zadu\u017eeje na\u0161e konsig.: "+oznDok+","+"od: "+datumdok;

		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE)){
                   return "Povratnica na\u0161e konsig.: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().OTPREMNICA)){
			return "Otpremnica: "+oznDok+","+"od: "+datumdok;

		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().OTPIS_POTRAZIVANJA)){
			return "Otpis potra\u017eivanja: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_KUPCA)){
			// Payment rows put komitent first and then the document mark.
			return "Uplata kupca: "+komitent+","+"po dokumentu: "+oznDok+","+"od: "+datumdok;

		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ)){
			return "Povra\u0107aj upl.kupca: "+komitent+","+"po dokumentu: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)){
			if(storno!=1)
				 return "Interni račun: "+oznDok+","+"od: "+datumdok;
			else
				 return "Storno interni račun: "+oznDok+","+"od: "+datumdok;	
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)){
			return "Primljen avans: "+komitent+","+"po dokumentu: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)){
			return "Zatvaranje avansom: "+oznDok+","+"od: "+datumdok;

		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA)){
                    return "Konsignaciona povratnica: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().UVECANJE_LAGERA)){
                    return "Prijem robe: "+oznDok+","+"od: "+datumdok;

		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().UMANJENJE_LAGERA)){
                    return "Povra\u0107aj robe: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA)){
			return "Konsignaciona povratnica: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA)){
			return "Konsignacija prijem: "+oznDok+","+"od: "+datumdok;
		}
		else if(tipDokumenta.equals(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA)){
			return "Konsignacija prijem: "+oznDok+","+"od: "+datumdok;
		}
                    else if (tipDokumenta.equals(TipDokumentConfig.get().KEPU_DOKUMENT)) {
			// Returns the opis argument, which getPriRasSet fills with rj.
			return opis;
                    }
                
                    else if (tipDokumenta.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {
			return "Račun dobavljača: "+oznDok+","+"od: "+datumdok;
                    }
		    else if(tipDokumenta.equals(TipDokumentConfig.get().IZVOD_BANKE)){
                        // Looks up the bank statement by iddok and appends getBrRacuna after a
                        // slash; the manager is closed in finally, whether the lookup returns or
                        // throws.
                        EntityManager em = PzEntityManagerFactory.getInstance().createEm();
                        try {
                            Izvodbanke izvod = em.find(Izvodbanke.class, iddok);
                            return "Izvod iz banke: "+oznDok+"/"+izvod.getBrRacuna()+", od:"+datumdok;
                        } finally {
                            em.close();
                        }
		    }
                    else if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)){
					if(storno!=1)
                                                return "Dn. fiskalni izveštaj: "+oznDok+","+"od: "+datumdok;
					else
                                                return "Storno Dn. fiskalni izveštaj: "+oznDok+","+"od: "+datumdok;
			
                            }
                    else if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_GOT")){
					// Types formed by adding a suffix to FISKALNI_IZVESTAJ get the same label with
					// a payment kind appended.
					if(storno!=1)
                                                return "Dn. fiskalni izveštaj - keš: "+oznDok+","+"od: "+datumdok;
					else
                                                return "Storno Dn. fiskalni izveštaj - keš: "+oznDok+","+"od: "+datumdok;
			
                            }
                     else if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_PLK")){
					if(storno!=1)
                                                return "Dn. fiskalni izveštaj - kartica: "+oznDok+","+"od: "+datumdok;
					else
                                                return "Storno Dn. fiskalni izveštaj - kartica: "+oznDok+","+"od: "+datumdok;
			
                            }
                     else if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_CEK")){
					if(storno!=1)
                                                return "Dn. fiskalni izveštaj - ček: "+oznDok+","+"od: "+datumdok;
					else
                                                return "Storno Dn. fiskalni izveštaj - ček: "+oznDok+","+"od: "+datumdok;
			
                            }
                    else if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_FAK")){
					if(storno!=1)
                                                return "Dn. fiskalni izveštaj - ostalo: "+oznDok+","+"od: "+datumdok;
					else
                                                return "Storno Dn. fiskalni izveštaj - ostalo: "+oznDok+","+"od: "+datumdok;
			
                            }
                    else if(tipDokumenta.equals(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE)){
				return "Prenosnica sa konsignacije "+oznDok+","+"od: "+datumdok;
			}

                
               
			// Reached by any type that no branch matched, and by PK1 rows with an unmatched
			// subtype.
			return null;
	}
   
   
}
