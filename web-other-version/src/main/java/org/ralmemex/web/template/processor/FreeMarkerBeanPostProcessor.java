/*
 * Bean post-processor that copies the template settings from WebProperties onto Spring Boot's
 * FreeMarkerProperties bean once that bean is initialized. setBeanFactory must run first, because
 * the after-initialization hook looks up WebProperties from the stored factory. Separately, when a
 * bean named errorController is about to be initialized, it sets the JVM-wide system property
 * page-use-template to true.
 */
package org.ralmemex.web.template.processor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.web.WebProperties;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerProperties;

public class FreeMarkerBeanPostProcessor implements BeanPostProcessor, BeanFactoryAware {

	/**
	 * 默认的后缀
	 */
	private static final String DEFAULT_SUFFIX = ".ftl";

	private BeanFactory beanFactory;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// The match is on bean name only, not type, and the flag is a System property, so it stays
		// set for the whole JVM rather than for one context.
		if (beanName.equals("errorController")) {
			//存在错误控制器时，标记页面使用模板渲染
			System.setProperty("page-use-template", BooleanUtils.toStringTrueFalse(true));
		}
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		//需要先判断 bean 的类型
		if (bean instanceof FreeMarkerProperties) {
			//获取Web配置属性
			WebProperties webProperties = beanFactory.getBean(WebProperties.class);
			//模板解析的一些配置信息
			WebProperties.TemplateResource templateResource = webProperties.getTemplateResource();
			// Without a template-resource section, FreeMarkerProperties keeps whatever Spring Boot
			// bound from its own properties.
			if(templateResource == null) {
				//如果配置中没有该属性，那么直接返回
				return bean;
			}
			// The cast follows the instanceof check; template locations come from
			// directoryLocation split on ';', e.g. "classpath:/a/;file:/b/" gives two loader
			// paths, and a blank value leaves Spring Boot's paths untouched.
			FreeMarkerProperties freeMarkerProperties = (FreeMarkerProperties) bean;

			//模板文件的存放位置是否有配置
			if (StringUtils.isNotBlank(templateResource.getDirectoryLocation())) {
				//设置存放模板文件的路径，可以设置多个路径，并用 ; 号分隔
				freeMarkerProperties.setTemplateLoaderPath(templateResource.getDirectoryLocation().split(";"));
			}

			//设置模板文件的默认后缀
			if (StringUtils.isNotBlank(templateResource.getSuffix())) {
				freeMarkerProperties.setSuffix(templateResource.getSuffix());
			} else {
				// A blank suffix falls back to .ftl and is also written back into the shared
				// WebProperties object, so later readers of templateResource see the suffix in
				// effect.
				templateResource.setSuffix(DEFAULT_SUFFIX);
				freeMarkerProperties.setSuffix(DEFAULT_SUFFIX);
			}
			//设置模板文件的默认编码方式
			if (templateResource.getEncoding() != null) {
				// A null encoding keeps the existing charset, while the cache flag below is always
				// overwritten from isCache().
				freeMarkerProperties.setCharset(templateResource.getEncoding());
			}
			//设置是否允许模板文件被缓存
			freeMarkerProperties.setCache(templateResource.isCache());

			/**
			 Freemarker模板引擎其他个性化设置
			 */
			Map<String,String> props = templateResource.getProps();
			if(MapUtils.isNotEmpty(props)) {
				// Collects FreeMarker engine settings under FreeMarker's own underscore names,
				// e.g. prop number-format=#,##0 becomes number_format=#,##0.
				Map<String,String> settings = new HashMap<>(0);

				// request-context-attribute is not an engine setting; it names the model attribute
				// exposing the request context, so it goes to its own property.
				if(props.containsKey("request-context-attribute")) {
					//设置模板中使用到的请求上下文的引用名称
					String requestContextAttribute = props.get("request-context-attribute");
					if(StringUtils.isNotBlank(requestContextAttribute)) {
						freeMarkerProperties.setRequestContextAttribute(requestContextAttribute);
					}
				}

				if(props.containsKey("number-format")) {
					String numberFormat = props.get("number-format");
					if(StringUtils.isNotBlank(numberFormat)) {
						settings.put("number_format", numberFormat);
					}
				}

				// setSettings is called only when at least one setting was collected, and it
				// replaces the whole settings map bound from Spring Boot properties.
				if(MapUtils.isNotEmpty(settings)) {
					freeMarkerProperties.setSettings(settings);
				}
			}
			// Returns the same instance, now modified, rather than a wrapper.
			return freeMarkerProperties;
		}
		return bean;
	}

}
