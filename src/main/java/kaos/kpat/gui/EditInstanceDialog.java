package kaos.kpat.gui;

import java.awt.Frame;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.service.directory.DirectoryService;
import kaos.kpat.gui.hypertext.HTEditInstanceDialog;
import kaos.xmlschema.repository.XMLRepository;

/**
 * The instance dialog under the name the PropertiesPanel uses: the HTEditInstanceDialog, given
 * the panel's services (the repository service is the directory service the panel works with).
 */
public class EditInstanceDialog extends HTEditInstanceDialog
{
	public EditInstanceDialog(Frame owner, QueryKAoSOntologyService ontQueryServ, OntologyRepositoryService ontReposServ,
			XMLRepository xmlRepository, String baseClass)
	{
		// Without an instance description, null is passed on in its place.
		this(owner, ontQueryServ, ontReposServ, xmlRepository, baseClass, null);
	}

	public EditInstanceDialog(Frame owner, QueryKAoSOntologyService ontQueryServ, OntologyRepositoryService ontReposServ,
			XMLRepository xmlRepository, String baseClass, OntInstanceDescription instanceBuilder)
	{
		// ontReposServ must also be a DirectoryService, or this cast throws ClassCastException.
		// The last argument is always null here.
		super(owner, ontQueryServ, (DirectoryService) ontReposServ, xmlRepository, baseClass, instanceBuilder, null);
	}
}
