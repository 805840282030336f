package kaos.kvt.core;

import Pixies.Filtering.FilterEngine;
import Pixies.Logger.Logger;
import Pixies.Registry.Registry;
import Pixies.Registry.RegistryException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.util.PolicyMsg;
import kaos.kvt.core.model.Policy;
import kaos.kvt.core.policy.IPolicyRepresentation;
import kaos.ontology.util.ValueNotSet;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;

/**
 * The 'engine' of the KVT (KAoS Visualization Tool).
 * It stores all policies and holds the policy filter engine.
 */
public class Core implements MouseListener, KeyListener, ActionListener
{
    /**
     * Set by boot; remains null until boot has run.
     */
    private PolicyManagement _pm = null;

    /** The policy registry. */
    private Registry<Policy> _policies = new Registry<Policy>();

    /** The policy filter engine. */
    private FilterEngine<Policy> _policy_filter_engine = new FilterEngine<Policy>();

    /** The visualization agent which will display policies graph. */
    private IVisualizer _visualizer = null;


    /**
     * Constructor which initialize an empty selector.
     */
    public Core()
    {}

    /**
     * Initialize the selector.
     * <br/>
     * e.g.:<br/>- Connect to the KAoS Domain Manager via the static directory service.
     *
     * @param visualizer the visualization agent
     * @throws ServiceFailure if communication with the KAoS DM fails during the policies retrieval
     * @throws DirectoryFailure  if service connection fails
     * @throws RegistryException  if a problem occurs during the registration of the policy in the internal repository
     * @throws ValueNotSet  if the a problem occurs during the creation of the builder from the policy retrieved
     */
    public void boot(IVisualizer visualizer)
    throws ServiceFailure, DirectoryFailure, RegistryException, ValueNotSet, Exception
    {
        // Stored before loading so _preloadCallback can hand each policy to it.
        this._visualizer = visualizer;

        /* Get KAoS policy management service. */
        Logger.logout("Loading static directory service connection.");
        this._pm = CSIFactory.getPolicyManagement();

        /* Load policies. */
        Logger.logout("Caching olicies.");
        // Any failure fetching or registering a policy aborts boot here, and policies registered
        // before the failure stay in the registry without being drawn.
        this._loadAndRegisterPolicies();

        /* Preload visual callback. */
        Logger.logout("Creating policy");
        // Runs only if loading finished; a single policy whose representation fails is logged and
        // skipped while the rest are still added.
        this._preloadCallback();
    }

    /**
     * Retrieve the policies and register them in the policy registry.
     *
     * @throws DirectoryFailure if the communication with the KAoS DM fails
     * @throws RegistryException if the method for the registration of the policy fails
     * @throws ValueNotSet if some value are missed while creating the policy builder
     */
    private void _loadAndRegisterPolicies()
    throws DirectoryFailure, RegistryException, ValueNotSet, ServiceFailure
    {
        KAoSPolicyBuilder kpb = null;

        // Each message is cast to PolicyMsg; any other element type throws ClassCastException and
        // stops loading.
        for (Object policy_msg : this._pm.getPolicies())
        {
            kpb = new KAoSPolicyBuilderImpl((PolicyMsg) policy_msg);
            // Policies are keyed by their policy ID in the registry.
            this._policies.register(kpb.getPolicyID(), new Policy(kpb));
        }
    }

    private void _preloadCallback()
    {
        IPolicyRepresentation representation = null;

        for (Policy p : this._policies.getAllRegisteredObj())
        {
            try
            {
                representation =
                    p.createRepresentation("graph2DPolicyRepresentation");
                this._visualizer.addPolicyRepresentation(representation);
            }
            catch (Exception ex)
            {
                Logger.logout(ex);
            }
        }
    }

    /** Listener (not used). */
    public void mouseClicked(MouseEvent me) {}
    /** Listener (not used). */
    public void mousePressed(MouseEvent me) {}
    /** Listener (not used). */
    public void mouseReleased(MouseEvent me) {}
    /** Listener (not used). */
    public void mouseEntered(MouseEvent me) {}
    /** Listener (not used). */
    public void mouseExited(MouseEvent me) {}
    /** Listener (not used). */
    public void keyTyped(KeyEvent ke) {}
    /** Listener (not used). */
    public void keyPressed(KeyEvent ke) {}
    /** Listener (not used). */
    public void keyReleased(KeyEvent ke) {}
    /** Listener (not used). */
    public void actionPerformed(ActionEvent ae) {}
}
