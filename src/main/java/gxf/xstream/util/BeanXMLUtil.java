package gxf.xstream.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentCollectionConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentMapConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentSortedMapConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentSortedSetConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernateProxyConverter;
import com.thoughtworks.xstream.hibernate.mapper.HibernateMapper;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.XMLWriter;

/**
 * bean和xml转化工具类
 */
public class BeanXMLUtil
{
	/** 用于包装可以包含hibernate对象的xstream */
	private static XStream getInstance(Class<?>... classes)
	{
		XStream xstream = null;
		boolean includeHibernate = false;
		try
		{
			// This probe decides the setup on every call. When this Hibernate class is absent,
			// plain XStream is used and Hibernate collections and proxies get no special handling.
			Class.forName("org.hibernate.collection.PersistentBag");
			includeHibernate = true;
		}
		catch (Exception ex)
		{
			System.err.println("不包含Hibernate类型");
		}

		if (includeHibernate)// 包含hibernate类型
		{
			// With "_" as the underscore escape, underscores in names are written as they are
			// instead of doubled, and "$" becomes "_-".
			xstream = new XStream(new XppDriver(new XmlFriendlyReplacer("_-", "_")))
			{
				@Override
				protected MapperWrapper wrapMapper(MapperWrapper next)
				{
					// HibernateMapper maps persistent collections and proxies to their plain Java
					// types, so the XML names no Hibernate classes.
					return new HibernateMapper(next);
				}
			};

			Mapper mapper = xstream.getMapper();
			xstream.registerConverter(new HibernatePersistentCollectionConverter(mapper));
			xstream.registerConverter(new HibernatePersistentMapConverter(mapper));
			xstream.registerConverter(new HibernatePersistentSortedMapConverter(mapper));
			xstream.registerConverter(new HibernatePersistentSortedSetConverter(mapper));
			xstream.registerConverter(new HibernateProxyConverter());
		}
		else
		{// 不包含
			xstream = new XStream(new XppDriver(new XmlFriendlyReplacer("_-", "_")));
		}
		// Autodetection registers a class's annotations only when that class is first met.
		// processAnnotations registers the given classes up front, so their aliases also hold for
		// reading.
		xstream.autodetectAnnotations(true);
		if (classes != null)
			xstream.processAnnotations(classes);
		return xstream;

	}

	private static XStream getDriverInstace(Class<?>... clazzes) {
        XStream xstream = new XStream(new DomDriver("UTF-8"))
        {
            @Override
            protected MapperWrapper wrapMapper(MapperWrapper next)
            {
                return new MapperWrapper(next)
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public boolean shouldSerializeMember(Class definedIn, String fieldName)
                    {
                        System.out.println("-----" + fieldName);
                        // XStream asks about Object-defined members for elements that match no
                        // field. Returning false makes it skip those elements instead of failing.
                        if (definedIn == Object.class)
                        {
                            return false;
                        }
                        return super.shouldSerializeMember(definedIn, fieldName);
                    }
                };
            }
        };
        xstream.autodetectAnnotations(true);
        if (clazzes != null)
            xstream.processAnnotations(clazzes);
        return xstream;
    }


	/**
	 * xml转化为object
	 * 
	 * @param xml
	 *            String xml字符串
	 * @param clazzes
	 *            Class<?>... 可变参数
	 * @return T 泛指对象列
	 * */
    @SuppressWarnings("unchecked")
    public static <T> T fromXML(String xml, Class<?>... clazzes)
	{
		// All fromXML overloads return null on any failure, including malformed XML and unknown
		// classes, and the cause is only printed.
		T result = null;
		try
		{
			XStream xs = getDriverInstace(clazzes);
			result = (T) xs.fromXML(xml);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * xml转化为object
	 * 
	 * @param xml
	 *            File xml的file对象
	 * @param clazzes
	 *            Class<?>... 可变参数
	 * @return T 泛指对象列
	 * */
	@SuppressWarnings("unchecked")
	public static <T> T fromXML(File xml, Class<?>... clazzes)
	{
		T result = null;
		try
		{
			XStream xs = getDriverInstace(clazzes);
			// XStream reads the file and closes it.
			result = (T) xs.fromXML(xml);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * xml转化为object
	 * 
	 * @param stream
	 *            xml的输入流
	 * @param clazzes
	 *            Class 可变参数
	 * @return T 泛指对象列
	 * */
	@SuppressWarnings("unchecked")
	public static <T> T fromXML(InputStream stream, Class<?>... clazzes)
	{
		T result = null;
		try
		{
			XStream xs = getDriverInstace(clazzes);
			result = (T) xs.fromXML(stream);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * xml转化为指定对象
	 * 
	 * @param reader
	 *            xml的reader对象
	 * @param clazzes
	 *            Class 可变参数
	 * @return T 泛指对象列
	 * */
	@SuppressWarnings("unchecked")
	public static <T> T fromXML(Reader reader, Class<?>... clazzes)
	{
		T result = null;
		try
		{
			XStream xs = getDriverInstace(clazzes);
			result = (T) xs.fromXML(reader);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 对象转化为xml格式的字符串
	 * 
	 * @param bean
	 *            Object bean
	 * @param classes
	 *            Class 可变参数
	 * @param includeXmlHead
	 *            boolean
	 * @return String xml
	 * */
	public static String toXML(Object bean, boolean includeXmlHead, Class<?>... classes)
	{
		String result = null;
		Document doc = null;
		try
		{
			XStream xs = getInstance(classes);
			result = xs.toXML(bean);
			if (includeXmlHead)// 经dom4j重新输出以加上xml声明
			{
				// If dom4j cannot parse the output, result still holds XStream's text without a
				// declaration.
				doc = DocumentHelper.parseText(result);
				if (doc != null)
					result = doc.asXML();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 对象转化为xml格式的字符串
	 */
	public static String toXML(Object bean, Class<?>... classes)
	{
		// Defaults to including the XML declaration.
		return toXML(bean, true, classes);
	}

	/**
	 * 对象转化为xml格式字符串保存为xml文件形式
	 * 
	 * @param bean
	 *            Object bean
	 * @param xmlpath
	 *            String XML文件路径
	 * @param classes
	 *            Class 可变参数
	 * @return boolean xml
	 * @throws Exception
	 * */
	public static boolean toXML(Object bean, String xmlpath, Class<?>... classes) throws Exception
	{
		boolean result = false;
		Document doc = null;
		XMLWriter out = null;
		try
		{
			XStream xs = getInstance(classes);
			String xml = xs.toXML(bean);
			doc = DocumentHelper.parseText(xml);

			// The file is truncated and written as UTF-8. A failure after this leaves it partly
			// written, and false is returned.
			out = new XMLWriter(new OutputStreamWriter(new FileOutputStream(xmlpath, false), "UTF-8"));
			out.write(doc);
			result = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return result;
		}
		finally
		{
			if (out != null)
			{
				// Errors from flush or close escape as exceptions, even after result was set to
				// true.
				out.flush();
				out.close();
			}
		}
		return result;
	}

	public static void main(String[] args)
	{
	}
}
