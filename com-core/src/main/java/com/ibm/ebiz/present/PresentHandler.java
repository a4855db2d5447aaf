/*
 * Base type for presentation handlers. init reads one PresentHandler config node into an id, a
 * target and a type, and subclasses implement present to produce the response. The types are bit
 * flags, so a handler can serve result codes, exceptions or both. For exception handlers, init
 * fully qualifies the id as a class name and checks that the class loads; the id "*" marks the
 * fallback handler.
 */
package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.exception.InvalidConfigException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class PresentHandler extends ObjectBase {
  public final static int HANDLER_TYPE_CODE = 1;
  public final static int HANDLER_TYPE_EXP = 2;

  public final static String HANDLER_TAG_CODE = "code";
  public final static String HANDLER_TAG_EXP = "exception";
  public final static String HANDLER_DEF_ID = "*";

  protected String handlerId;
  /**
   * The default 3 is CODE | EXP, so a node without an idtype attribute serves both code and
   * exception lookups.
   */
  protected int handlerType = 3;
  protected String presentTarget;

  public PresentHandler() {
  }

  public String getPresentTarget() {
    return presentTarget;
  }

  public String getHandlerId() {
    return handlerId;
  }

  public void init(Node cfgNode, String defaultPkg) throws InvalidConfigException {
    enter("init(Node)");
    NamedNodeMap attribs = cfgNode.getAttributes();
    Node idNode = attribs.getNamedItem("id");
    attribs.getNamedItem("method");
    Node typeNode = attribs.getNamedItem("idtype");
    Node handlerNode = attribs.getNamedItem("handler");
    if (idNode == null) {
        throw new InvalidConfigException(
            "PresentManager" + '/' + "PresentHandler" + '/' + '@' +"id");
    }
    this.handlerId = idNode.getNodeValue();
    if (handlerNode != null) {
        this.presentTarget = handlerNode.getNodeValue();
      }
    if (typeNode != null) {
      String typeText = typeNode.getNodeValue();
      if (typeText.equals(HANDLER_TAG_CODE)) {
         this.handlerType = HANDLER_TYPE_CODE;
      }
      else if (typeText.equals(HANDLER_TAG_EXP)) {
         this.handlerType = HANDLER_TYPE_EXP;
      }
      else {
        throw new InvalidConfigException("PresentManager" +
                                         '/' + "PresentHandler" + '/' +
                                         "[@idtype=" + typeText + ']');
      }
    }
    // For exception handlers other than "*", an id with no dot gets the default package as a
    // prefix. For example, "MyError" with package "com.x" becomes "com.x.MyError". That class must
    // then load, or the configuration is rejected.
    if ( (this.handlerType & HANDLER_TYPE_EXP) > 0) {
      if (!handlerId.equals(HANDLER_DEF_ID)) {
        int index = handlerId.indexOf('.');
        if (index == -1) {
          handlerId = defaultPkg + '.' + handlerId;
        }
        try {
          Class.forName(this.handlerId);
        }
        catch (ClassNotFoundException e) {
          throw new InvalidConfigException(
              "PresentManager" + '/' + "PresentHandler" + '/' + "[@id=" +
              handlerId + ']');
        }
      }
    }

    leave("init(Node)");
  }

  public abstract void present(RequestContext context, ConfigRepository confRepository, HttpServletRequest req, HttpServletResponse res);

  public boolean isDefault() {
    // Requires init to have run first, because handlerId is set only there.
    return (this.handlerId.equals(HANDLER_DEF_ID));
  }
}
