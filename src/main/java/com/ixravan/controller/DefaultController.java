/*
 * Spring MVC controller for the task screens. Page handlers fill a Model and return a view name,
 * while @ResponseBody handlers act on one task and return an empty body or data. Tasks are kept
 * both in the TaskService store and in the in-memory TaskRegister, and the create, edit and delete
 * handlers update both. Most handlers catch checked persistence and parsing failures, log them and
 * still return their normal view or empty response, so the client sees no error status.
 */
package com.ixravan.controller;

import com.ixravan.ImportStationConstants.FormPropertiesConstants;
import com.ixravan.ImportStationUtils;
import com.ixravan.bean.FormProperties;
import com.ixravan.bean.TaskExecution;
import com.ixravan.bean.TaskExecutionEvent;
import com.ixravan.service.FormManager;
import com.ixravan.service.ProcessorManager;
import com.ixravan.service.TaskRegister;
import com.ixravan.service.TaskService;
import com.ixravan.util.PrincipalUtils;
import com.ixravan.util.ReportService;
import com.ixravan.util.TranslationUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

@Controller
public class DefaultController {
	private static final Logger log = LoggerFactory.getLogger(DefaultController.class);

	@Autowired
	private TaskRegister taskRegister;

	@Autowired
	private TaskService taskService;

	@Autowired
	private ReportService reportService;

	@RequestMapping("/")
	public String index(Model model) {
		try {
			// If loading fails, the "errors" attribute is left out and the page still renders with
			// the register.
			model.addAttribute("errors", taskService.findExecutionWithErrorsNotRevised());
		} catch (ParseException | SQLException e) {
			log.error("Could not load executions with errors not revised");
		}
		model.addAttribute("register", taskRegister.getRegister());
		return "index";
	}

	@RequestMapping("/header")
	public String header() {
		return "include/header";
	}

	@RequestMapping("/footer")
	public String footer() {
		return "include/footer";
	}

	@RequestMapping("/menu")
	public String menu(Model model) {
		model.addAttribute("roles", PrincipalUtils.getRoles());
		model.addAttribute("user", PrincipalUtils.getUser());
		return "include/menu";
	}

	@RequestMapping("/login")
	public String login(@RequestParam(value = "error", required = false) String error, Model model) {
		// Only the presence of the error parameter matters; its value is never read.
		if (error != null) {
			model.addAttribute("error", "Usuario y password no válidos");
		}
		return "login";
	}

	@RequestMapping("/addTask")
	public String addTask(Model model) {
		model.addAttribute("processors", ProcessorManager.getProcessors());
		return "addTask";
	}

	@RequestMapping("/editTask")
	public String editTask(Model model, @RequestParam String id) {
		model.addAttribute("processors", ProcessorManager.getProcessors());
		try {
			// A non-numeric id or a database failure is logged, and the view then renders with the
			// processors list plus whatever attributes were added before the failure.
			FormProperties formProperties = taskService.loadTaskById(Long.parseLong(id));
			model.addAttribute("id", formProperties.getId());
			model.addAttribute("name", formProperties.getName());
			model.addAttribute("processor", formProperties.getProcessor());
			// The view gets the literal "checked" or an empty string rather than a boolean.
			model.addAttribute("taskTypeScheduled", formProperties.isTaskTypeScheduled() ? "checked" : "");
			model.addAttribute("scheduledExpression", formProperties.getScheduledExpression());
			// Each custom property becomes its own top-level attribute, so a key such as "name" or
			// "processor" would overwrite the value set above.
			for (String key : formProperties.getCustomPropertiesMap().keySet()){
				model.addAttribute(key, formProperties.getCustomPropertiesMap().get(key));
			}
		} catch (NumberFormatException | SQLException e) {
			log.error("Could not load task", e);
		}
		return "editTask";
	}

	@RequestMapping(value="/getHtmlData")
	@ResponseBody
	public String getHtmlData(@RequestParam String fileExtension) {
		return FormManager.getFormDefinition(fileExtension);
	}

	@RequestMapping(value="/translate")
	@ResponseBody
	public String translate(HttpServletRequest request, @RequestParam String key) {
		// Null until some request has stored a language in this session, as setLanguage does.
		String lang = (String) request.getSession().getAttribute("lang");
		return TranslationUtil.translate(key, lang);
	}

	@RequestMapping(value="/runTask")
	@ResponseBody
	public String runTask(HttpServletRequest request, @RequestParam String id) {
		// Reads the task from the in-memory register, not the database; nothing is caught here, so
		// a non-numeric id fails the request.
		FormProperties formProperties = taskRegister.getTask(Long.parseLong(id));
		taskService.executeTask(formProperties);
		return "";
	}

	@RequestMapping(value="/deleteTask")
	@ResponseBody
	public String deleteTask(HttpServletRequest request, @RequestParam String id) {
		FormProperties formProperties = taskRegister.getTask(Long.parseLong(id));
		try {
			// The stored task is deleted first, and unRegister runs only if that returned without
			// SQLException, so a failed delete leaves the task registered.
			taskService.deleteTask(formProperties);
			taskRegister.unRegister(formProperties.getId());
		} catch (SQLException e) {
			log.error("Could not delete task.", e);
		}
		return "";
	}

	@RequestMapping(value="/markAsRevised")
	@ResponseBody
	public String markAsRevised(HttpServletRequest request, @RequestParam String id) {
		try {
			taskService.markAsRevised(id);
		} catch (SQLException e) {
			log.error("Could not mark as revised execution", e);
		}
		return "";
	}

	@RequestMapping(value="/markAllAsRevised")
	@ResponseBody
	public String markAllAsRevised(HttpServletRequest request, @RequestParam String id) {
		try {
			taskService.markAllAsRevised(id);
		} catch (SQLException e) {
			log.error("Could not mark as revised execution", e);
		}
		return "";
	}

	@RequestMapping(value="/deleteAllEvents")
	@ResponseBody
	public String deleteAllEvents(HttpServletRequest request, @RequestParam String id) {
		try {
			// Unlike the two handlers above, this one parses the id itself, and a
			// NumberFormatException from it is not caught.
			taskService.deleteExecutionEvents(Long.parseLong(id));
		} catch (SQLException e) {
			log.error("Could not mark as revised execution", e);
		}
		return "";
	}

	@RequestMapping("/stopTask")
	@ResponseBody
	public String stopTask(HttpServletRequest request, @RequestParam String id) {
		FormProperties formProperties = taskRegister.getTask(Long.parseLong(id));
		taskService.stopTask(formProperties);
		return "";
	}

	@RequestMapping("/viewExecutions")
	public String viewExecutions(HttpServletRequest request, @RequestParam String id, Model model) {
		// This parse sits outside the try, so a non-numeric id fails here before the catch below
		// can log it.
		model.addAttribute("task", taskRegister.getTask(Long.parseLong(id)));
		try {
			List<TaskExecution> taskExecutions = taskService.getExecutions(Long.parseLong(id));
			model.addAttribute("executions", taskExecutions);
		} catch (NumberFormatException | SQLException | ParseException e) {
			log.error("Error loading executions", e);
		}
		return "viewExecutions";
	}

	@RequestMapping(value="/viewExecutionEvents")
	public String viewExecutionEvents(HttpServletRequest request, @RequestParam String id, Model model) {
		try {
			// The execution is looked up by the raw string id, while the events need it parsed as
			// a long.
			model.addAttribute("execution", taskService.getTaskExecutionById(id));
			List<TaskExecutionEvent> taskExecutionEvents = taskService.getExecutionEvents(Long.parseLong(id));
			model.addAttribute("events", taskExecutionEvents);
		} catch (NumberFormatException | SQLException | ParseException e) {
			log.error("Error loading execution events", e);
		}
		return "viewExecutionEvents";
	}

	@RequestMapping("/setLanguage")
	@ResponseBody
	public String setLanguage(HttpServletRequest request, @RequestParam String lang) {
		// Stores whatever value arrives; translate reads it back from the session.
		request.getSession().setAttribute("lang", lang);
		return "";
	}

	@RequestMapping(value = "/parameters", method=RequestMethod.POST)
	public View parameters(HttpServletRequest request,
			Model model){
		try {
			// The processor named in the form selects the bean class, and the whole parameter map
			// is handed on to build that subclass. An absent processor parameter makes get return
			// null, and the [0] then throws a NullPointerException that no catch here handles.
			Class<?> beanClass = ProcessorManager.getProcessor(request.getParameterMap().get(FormPropertiesConstants.PROCESSOR)[0]).getFormBeanClass();
			FormProperties properties = ImportStationUtils.createObjectFromClassName(beanClass, request.getParameterMap());
			// The id returned by insertTask is set before register, so the registered object
			// carries the stored id.
			long taskId = taskService.insertTask(properties);
			properties.setId(taskId);
			taskRegister.register(properties);
		} catch (SQLException e) {
			log.error("Could not insert task in DB.", e);
		} catch (NoSuchMethodException | SecurityException | ClassNotFoundException
				| InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			log.error("Could not get form bean.", e);
		}
		// Redirects to the index whether or not the insert succeeded.
		return new RedirectView("/");
	}

	@RequestMapping(value = "/editParameters", method=RequestMethod.POST)
	public View editParameters(HttpServletRequest request,
			Model model){
		try {
			Class<?> beanClass = ProcessorManager.getProcessor(request.getParameterMap().get(FormPropertiesConstants.PROCESSOR)[0]).getFormBeanClass();
			FormProperties properties = ImportStationUtils.createObjectFromClassName(beanClass, request.getParameterMap());
			// The id comes from the form here. A non-numeric value throws NumberFormatException,
			// which is an IllegalArgumentException, so it lands in the second catch and is logged
			// as a form bean failure.
			long id = Long.parseLong(request.getParameter(FormPropertiesConstants.ID));
			properties.setId(id);
			taskService.updateTask(properties);
			// The newly built object is registered after the update, so the register receives the
			// edited values.
			taskRegister.register(properties);
		} catch (SQLException e) {
			log.error("Could not insert task in DB.", e);
		} catch (NoSuchMethodException | SecurityException | ClassNotFoundException
				| InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {
			log.error("Could not get form bean.", e);
		}
		return new RedirectView("/");
	}

	@RequestMapping(value="/generateReport", produces="text/csv")
	@ResponseBody
	public ByteArrayResource generateReport(HttpServletRequest request, @RequestParam String id, @RequestParam String startDate, @RequestParam String endDate) {
		// Both dates must match this pattern, e.g. "05-03-2024 - 14:30:00" (24-hour clock).
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy - HH:mm:ss");
		// Stays null if either date fails to parse or the report cannot be built, and the handler
		// then returns null.
		ByteArrayResource returnValue = null;
		try {
			// SimpleDateFormat is lenient by default, so a value such as "32-01-2024 - 10:00:00"
			// is read as 1 February rather than rejected.
			returnValue = reportService.generateReport(id, sdf.parse(startDate),
					sdf.parse(endDate));
		} catch (ParseException | NumberFormatException | IOException | SQLException e) {
			log.error("Could not generate report",e);
		}
		return returnValue;
	}
}
