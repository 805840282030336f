/*
 * Generates a Java source file of URI constants for each ontology named on the command line,
 * reading the arguments in groups of three: ontology URL, output directory and package name. For
 * each group, main loads the ontology into one shared JTPOntologyRepository and writes the file
 * header, a private URL constant and its accessor. It then hands the classes, properties and
 * instances defined in that namespace to writeToFile. The static fields _ontologyOWL, _urlName and
 * _opWriter carry per-ontology state from main into writeToFile, so they must be set before it is
 * called.
 */
package kaos.tools.ontologyJavaMapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.StringTokenizer;

import kaos.core.csi.ontology.OntologyService.ReasoningException;

import kaos.ontology.repository.JTPOntologyRepository;

/** 
 * OWLOntologyJavaMapper 
 *
 * Generates a Java file with constants (which are URIs) of all the concepts, properties and instances
 * that are defined in a provided ontology (provided as a URL).
 *
 * The generated constants and accessor functions obtain their URIs through
 * OntologyLanguageTagSelector.selectLanguageForTag.
 */
public class OWLOntologyJavaMapper  
{

	/**
	 * Prefixes for generated members; the leading spaces indent them inside the generated class.
	 */
	private static String _constPreface = "    public static final String ";
	private static String _funcPreface = "    public static String ";

	private static String _urlName;

	private static String _ontologyOWL;

	private static File _opFile;

	private static PrintWriter _opWriter;
	
    /**
     * Writes all constants first and then all accessors, in two passes over the same array, so the
     * generated class lists declarations before methods. Only entries that start with the current
     * namespace followed by '#' are written, and others are skipped. Every set element must be a
     * String, or the cast fails.
     */
    private static void writeToFile(Set set) {
        Object[] cons = set.toArray();
        
        String[] stringCons = new String[cons.length];
        
        for (int i = 0; i < cons.length; i++) {
            stringCons[i] = (String) cons[i];            
            
            if (stringCons[i].startsWith(_ontologyOWL+"#")) { 
            
            	// Strips the namespace and '#': for an entry '<namespace>#Agent', temp is 'Agent',
            	// giving public static final String Agent =
            	// OntologyLanguageTagSelector.selectLanguageForTag(CoreOwlURL + "Agent"); when
            	// _urlName is CoreOwlURL.
            	String temp = stringCons[i].substring(_ontologyOWL.length()+1);
            	
            	String last = _constPreface + temp + " = OntologyLanguageTagSelector.selectLanguageForTag(" + _urlName + " + \"" + temp + "\");";
            	
            	try {                        
            		_opWriter.println(last);
                } catch (Exception e) {
                    e.printStackTrace();
                }            	
            }            
        }

        // now write an accessor function for each constant.

        _opWriter.println("");  

        for (int i = 0; i < cons.length; i++) {        	     
            stringCons[i] = (String) cons[i];            

            if (stringCons[i].startsWith(_ontologyOWL+"#")) { 
            
            	String temp = stringCons[i].substring(_ontologyOWL.length()+1);
            	
            	// For 'Agent' this yields public static String Agent() { return Agent; }; so each
            	// accessor has the same name as its constant.
            	String last = _funcPreface + temp + "() { return " + temp + "; };";
            	
            	try {                        
                    _opWriter.println(last);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }                       
        }
    }


    public static void main(String[] args) throws Exception
    {
    	
        // Fewer than three arguments prints usage and exits with status 0 without generating
        // anything.
        if (args.length < 3) {

        	System.out.println("\n Usage:");

        	System.out.println(" parameter 1 : The ontology url");
        	System.out.println(" parameter 2 : The directory in which to save the generated file");
        	System.out.println(" parameter 3 : The package name for this file");

        	System.exit(0);
        			
        }

        // create our OntologyRepository object
        JTPOntologyRepository myContext = new JTPOntologyRepository(false);
        
        // for each url given in the arguments...
        for (int i = 0; i < args.length; i+=3)
        {
            // grab the arguments sent to the stub
            _ontologyOWL = args[i+0];

            String javaFilesDirectory = args[i+1];

            // append the trailing separator if not provided
            if (javaFilesDirectory.charAt(javaFilesDirectory.length()-1) != File.separatorChar)
            	javaFilesDirectory += File.separator;	
            
            String javaFilesNamespace = args[i+2];

            // extract the ontology name from the end of the OWL url.

            StringTokenizer tk = new StringTokenizer(_ontologyOWL, "/");

            // Keeps the last '/'-separated token, then the part before its first '.': a URL ending
            // in /Core.owl gives 'Core', so the output is CoreConcepts.java containing class
            // CoreConcepts.
            String last=null;

            while (tk.hasMoreTokens())
            {
            	last = tk.nextToken();
            }
            
            tk = new StringTokenizer(last, ".");
            
            last = tk.nextToken();

            // check if it's a valid url
            try
            {
                // create the URL object	  
            	new URL(_ontologyOWL);
            }
            catch (MalformedURLException xc) 
            {
                // A malformed URL is only reported; generation still proceeds with it.
                System.out.println("The provided string " + _ontologyOWL +
                                   " is a malformed URL.");
            }

            // create the file
            String fileName = javaFilesDirectory + last + "Concepts.java";
   
            _opFile = new File(fileName);
            
            _opWriter = new PrintWriter(new FileWriter(_opFile));

            // write everything into the file..

            _opWriter.println("package " + javaFilesNamespace + ";");
            _opWriter.println("");

            _opWriter.println("import kaos.ontology.util.OntologyLanguageTagSelector;");
            _opWriter.println("");

            _opWriter.println("/**");
            _opWriter.println( " * Class generated automatically by kaos.tools.OWLOntologyJavaMapper." );
            _opWriter.println( " * Provides static methods to obtain URI's for the core KAoS ontology concepts and properties." );
            _opWriter.println( " */" );

            _opWriter.println("final public class " + last + "Concepts");
            _opWriter.println("{");
            
            // The constant ends in '#', so generated constants can append a local name directly to
            // it.
            _opWriter.println("\tfinal private static String " + last + "OwlURL = " + "\"" + _ontologyOWL + "#\";");

            _opWriter.println("");
            
            // Set before writeToFile runs, since every generated constant refers to this field by
            // name.
            _urlName = last + "OwlURL";

            try
            {            	            	
                System.out.println("\nNew Namespace: " + _ontologyOWL + "\n");
			
            	myContext.loadOntology(_ontologyOWL, true);

                //  print the URL		
				
				try { _opWriter.println( _funcPreface + _urlName + "() \n\t{\n\t\treturn OntologyLanguageTagSelector.selectLanguageForTag(" + _urlName + "); \n\t}\n" ); }
				catch (Exception e) { e.printStackTrace(); }
								 
				Set allConcepts = myContext.getClassesDefInNamespace(_ontologyOWL);

				_opWriter.println("\t// Concepts");				
				OWLOntologyJavaMapper.writeToFile(allConcepts);
				_opWriter.println("");

				Set allProperties = myContext.getPropertiesDefInNamespace(_ontologyOWL);

				_opWriter.println("\t// Properties");				
				OWLOntologyJavaMapper.writeToFile(allProperties);
				_opWriter.println("");				

				Set allInstances = myContext.getInstancesDefInNamespace(_ontologyOWL);

				_opWriter.println("\t// Instances");				
				OWLOntologyJavaMapper.writeToFile(allInstances);				
            } 
            catch (IOException e) 
            { 
                System.out.println("The provided url is not valid"); 
            }
            catch (ReasoningException ex)
            { 
                System.out.println("The provided ontology is not correct: " + ex); 
            }

            // Load or query failures above are only printed, and this closing brace is still
            // written, so the generated class is closed either way.
            _opWriter.println("}");
            
            // Flushes buffered output to the file before the next argument group replaces
            // _opWriter.
            _opWriter.flush();                	
        }
    }
}
