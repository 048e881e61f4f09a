package renmevan.sketsa.help;

/**
 * Marker class for locating the help resources of this package.
 */
public class HelpSetResourceAnchor{
    
    /**
     * Empty on purpose; the class has no state to set up.
     */
    public HelpSetResourceAnchor(){
       
        
    }
}
