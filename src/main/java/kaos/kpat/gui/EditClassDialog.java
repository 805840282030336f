package kaos.kpat.gui;

import java.awt.Frame;
import java.util.Vector;

import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.query.QueryKAoSOntologyService;
import kaos.core.service.directory.DirectoryService;
import kaos.kpat.gui.hypertext.HTEditClassDialog;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.xmlschema.repository.XMLRepository;

/**
 * The class dialog under the name the PropertiesPanel uses: the HTEditClassDialog, given the
 * panel's services (the repository service is the directory service the panel works with).
 */
public class EditClassDialog extends HTEditClassDialog
{
	public EditClassDialog(Frame owner, QueryKAoSOntologyService ontQueryServ, OntologyRepositoryService ontReposServ,
			XMLRepository xmlRepository, String baseClass, KAoSOntClassBuilder classBuilder, boolean isAgent, Vector tcrs)
	{
		// ontReposServ must also be a DirectoryService, or this cast throws ClassCastException
		// before the dialog is built.
		super(owner, ontQueryServ, (DirectoryService) ontReposServ, xmlRepository, baseClass, classBuilder, isAgent, tcrs);
	}
}
