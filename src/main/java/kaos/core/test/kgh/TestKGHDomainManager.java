/*
 * Wraps a TestDomainManager built from a path name and directory host, then passes it with a
 * directory URL to a new RMIDomainDirectoryServiceImpl.
 */
package kaos.core.test.kgh;

import kaos.core.service.directory.RMIDomainDirectoryServiceImpl;
import kaos.core.test.domainManagement.TestDomainManager;

public class TestKGHDomainManager {
	private TestDomainManager _dir;

	public void testRMIDirectory(String directoryURL) {
		try {
			new RMIDomainDirectoryServiceImpl(_dir, directoryURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main (String[] args) {
		// Any other argument count does nothing; arguments are path name, directory host, then
		// directory URL.
		if (args.length==3){
			(new TestKGHDomainManager(args[0],args[1])).testRMIDirectory(args[2]);
		}
	}
	

		public TestKGHDomainManager(String pathName, String directoryHost){
			_dir = new TestDomainManager(pathName,directoryHost);
		}
}
