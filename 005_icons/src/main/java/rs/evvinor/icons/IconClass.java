/*
 * Loads every file in the img resource folder as a Swing icon into a shared static vector. Each
 * getIcons call builds a new instance, whose constructor replaces and refills that vector before
 * it is returned.
 */
package rs.evvinor.icons;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconClass {

    private static Vector<Icon> iconVector;
    
    
        public IconClass(){
            
            String path=IconClass.class.getClassLoader().getResource("rs/evvinor/icons/resource/img").getPath();
            try{
                path=new URI(path).getPath();
            }catch(URISyntaxException e){
                // keep the raw path
            }
            iconVector=new Vector();
            File folder=new File(path);
            File []icons=folder.listFiles();
            // listFiles gives null when the path is not a readable directory; the empty array then
            // leaves the vector empty.
            if(icons==null) icons=new File[0];
            for(File icon:icons){
                 Icon ic=new ImageIcon(icon.getPath());
                 iconVector.add(ic);
            }
        }
        
        
    public static Vector getIcons(){
        new IconClass();
        return iconVector;
    }
    
}
