/*
 * Looks up komitenti through NBS.getKomitenti, using the MBR and PIB strings from the parameter
 * map and passing null for the last two arguments.
 */
package rs.evvinor.webservice.client.nbs.nbsService;

import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.bind.JAXBException;

import rs.evvinor.core.PzGenericService;
import rs.evvinor.webservice.client.nbs.NBS;

public class GetKomitentService implements PzGenericService {

    @Override
    public Object run(Map<Object, Object> parameters) throws RemoteException, JAXBException {
        // A missing key throws NumberFormatException, as does any non-decimal text.
        Integer mbr = new Integer((String)parameters.get("MBR"));
        Integer pib = new Integer((String)parameters.get("PIB"));
        return NBS.getKomitenti(mbr, pib, null, null);
    }
    
}
