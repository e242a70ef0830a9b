/*
 * Registers icons with the application when the extension starts. File names come from
 * iconlist.txt, one per line, and each name that resolves to a resource under the img folder
 * becomes an ImageIcon. That icon takes the name as its description and is added to the
 * application's icon registry. Names without a matching resource are skipped.
 */
package rs.evvinor.icons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;

public class PzExtensionLoader implements PzExtension{
    public void initExtension(PzApplication application) {
        
        try {
            List<String> filenames = getFileNames();
            
            for(String filename : filenames) {
                if(this.getClass().getClassLoader().getResource("rs/evvinor/icons/resource/img/" + filename) != null) {
                    ImageIcon icon = new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/icons/resource/img/" + filename));
                    icon.setDescription(filename);
                    PzApplication.getApplication().getIconRegistry().add(icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Reads the icon file names listed one per line in iconlist.txt
    private List<String> getFileNames() throws IOException {
        List<String> filenames = new ArrayList<String>();
                    
        InputStreamReader reader = new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream("rs/evvinor/icons/resource/iconlist.txt"));
        BufferedReader in = new BufferedReader(reader);
        
        try {
            String line;
            while((line = in.readLine()) != null) {
                filenames.add(line);
            }
        } finally {
            // Closing in the finally releases the resource stream even when reading fails.
            in.close();
        }
        
        return filenames;
    }
}
