package kaos.kpat.policyTemplates;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The templates the policy editor tab opens: each request for a template gives a new template
 * of the registered kind, and a name nobody registered is refused.
 */
public class PolicyTemplateFactoryTest {

    @Test
    public void eachPolicyGetsItsOwnTemplateInstance() throws Exception {
        PolicyTemplateFactoryImpl factory = new PolicyTemplateFactoryImpl();
        WizardPolicyTemplate registered = new WizardPolicyTemplate();
        factory.addTemplate(registered);

        // The factory gives a new instance, never the registered one.
        PolicyTemplate first = factory.newPolicyTemplate(WizardPolicyTemplate.NAME);
        // With one template registered, the default is that kind.
        PolicyTemplate second = factory.newDefaultTemplate();
        assertTrue(first instanceof WizardPolicyTemplate);
        assertTrue(second instanceof WizardPolicyTemplate);
        assertNotSame(registered, first);
        assertNotSame(first, second);
    }

    @Test
    public void unknownTemplateNameIsRefused() {
        PolicyTemplateFactoryImpl factory = new PolicyTemplateFactoryImpl();
        factory.addTemplate(new WizardPolicyTemplate());
        try {
            // An unknown name throws instead of giving a template.
            factory.newPolicyTemplate("No Such Template");
            fail("a template was made for an unknown name");
        } catch (PolicyTemplateInstantiationException expected) {
        }
    }
}
