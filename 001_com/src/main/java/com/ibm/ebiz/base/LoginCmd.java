package com.ibm.ebiz.base;

import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;
import com.ibm.ebiz.member.APUser;
import com.ibm.ebiz.service.CTSHAuthService;
import com.ibm.ebiz.service.CTSHAuthServiceImpl;
import com.ibm.ebiz.service.LogService;
import com.ibm.ebiz.service.ServiceManager;

import java.sql.Connection;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginCmd implements Command {

	public LoginCmd() {
	}

	@Override
	public CmdResult execute(RequestContext context, CommandMap aMap)
			throws Exception {
		CmdResult result = new CmdResult("00000000");
		BizComponent bizComp = new BizComponent("login");
		LogService log = ServiceManager.getLogService();
		Connection conn = null;
		try {
			conn = context.getDBConnection();
			HttpServletRequest req = context.getRequest();
			HttpSession session = req.getSession();
			Set principals = null;
			User user = null;
			Set positions = null;
			Division div = null;
			Set resp = null;
			String childLogin = null;
			String login = req.getHeader("iv-user");//单点登陆用
			if (isEmpty(login)) {
				login = (String) context.getParameter("login");
			}
			login = login.toUpperCase();
			String actviePositionId = (String) context
					.getParameter("actviePositionId");
			log.info("--------get login: " + login);
			APUser tmpUser = (APUser) session
					.getAttribute("_webUser");
			//user已登录并且未更改职务则直接跳转首页
			if (tmpUser != null && tmpUser.getLogin().equalsIgnoreCase(login)&& tmpUser.getActivePosition().equalsIgnoreCase(actviePositionId)) {
				log.info("-----the user " + login + " already login to session :" + session.getId());
			} else {//else执行系统加载职务、权限等用户信息，在session中set相应属性
				//先取消session中的用户相关属性
				if (tmpUser != null) {
					session.invalidate();
					session = req.getSession(true);
				}
				log.info("-------not yet login, so system load login information... "+ login);
				CTSHAuthService manager = null;
				manager = new CTSHAuthServiceImpl();
				user = manager.getUserByLogin(conn, login);
				positions = manager.getAllPositionsByLogin(conn, login);
				if(!positions.contains(actviePositionId)){
					throw new AuthException("user: "+login+"not assigned position :"+actviePositionId);
				}
				div = manager.getDivisionByPositionId(conn, actviePositionId);
				principals = manager.getAllFunctionsByLogin(conn, login);
				//初始化数据标签需要用到的权限
				principals.add("QueryAllCollInfoCmd");//查看所支标签
				principals.add("QueryAccountBySICmd");//查看客户账单
				principals.add("queryShenxunCmd");//统计
				principals.add("raterc/queryRcList.go");//缺陷查询
				principals.add("raterc/queryOrderList.go");//取帐单、锁账单
				principals.add("common/selectAccount.go");//共享客户账单查询专用
				Position p = manager.getPositionById(conn, actviePositionId);
				resp = manager.getResponsibilitiesByLogin(conn, login);
				// 把所有权限与User信息和APUser信息关联在一起
				APUser apUser = new APUser();
				apUser.setLogin(login);
				apUser.setName(user.getLastName());
				apUser.setActivePosition(actviePositionId);
				apUser.setPrincipals(principals);
				apUser.setPositions(positions);
				apUser.setDivision(div);
				apUser.setActivePositionName(p.getPositionName());
				apUser.setResp(resp);
				if(!resp.contains("resp_0")){
					//判断是否为某个区域经理的兼岗
					childLogin = manager.getChildLoginById(conn, actviePositionId);
					log.info("--------childLogin:"+childLogin);
					apUser.setChildLogin(childLogin);
				}
				//把登陆人信息维护到session中
				session.setAttribute("_webUser",apUser);
				log.info("-----add the user " + login + ", to session :" + session.getId());
			}
		} catch (AuthException ae) {
			log.error(ae);
			throw ae;
		} catch (Exception e) {
			log.error(e);
			throw e;
		} finally {
			context.freeDBConnection(conn);
		}
		result.setBizComp(bizComp);
		return result;
	}

	public Set getAllPrincipalsByUserId(Connection conn, String login)
			throws AuthException {
		Set principals = null;
		CTSHAuthService manager = null;
		try {
			manager = new CTSHAuthServiceImpl();
			principals = manager.getAllFunctionsByLogin(conn, login);
		} catch (AuthException e) {
			e.printStackTrace();
			throw e;
		}
		return principals;
	}
	public boolean isEmpty(String s){
		if(s!=null&&s.trim().length()!=0&&!"null".equalsIgnoreCase(s.trim())){
			return false;
		}
		return true;
	}
}
