package gxf.imagesizer.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.imageio.ImageIO;

public class ImgRGBConvert
{
    private String applicationPath;

    public ImgRGBConvert(String path)
    {
        this.applicationPath = path;
    }

    public ImgRGBConvert()
    {
        this.applicationPath = "";
    }

    public void covertRGB(String filepath)throws Exception
    {
        try
        {
            // Only an exception leads to conversion; ImageIO.read returns null, rather than
            // throwing, for formats it has no reader for.
            ImageIO.read(new File(filepath));
        }
        catch (Exception ex)
        {
            System.out.println("这里错误显示：");
            ex.printStackTrace();
            System.out.println("调用转换： ");
            // mogrify rewrites the file in place. applicationPath must be empty or end with a
            // separator, and exec splits on whitespace, so the path must hold no spaces.
            exeCommand(applicationPath + CMYK_COMMAND + filepath);
        }
    }

    private static String CMYK_COMMAND = "mogrify -colorspace RGB -quality 100 ";

    public boolean exeCommand(String cmd)throws Exception
    {
        // windows下目录的分隔符号为\\,应该将之转化为/
        cmd = cmd.replaceAll("\\\\", "/");
        System.out.println(cmd);
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try
        {
            Process process = Runtime.getRuntime().exec(cmd);
            ir = new InputStreamReader(process.getInputStream());
            // 取得命令结果的输出流
            input = new LineNumberReader(ir);
            System.out.println(input);

            // 读出结果文件
            String line = "";
            // Stdout is drained before waitFor so that a full pipe cannot stall the child.
            while ((line = input.readLine()) != null)
            {
                System.out.println(line);
            }

            ir.close();
            input.close();
            // Success only when the command exits with 0.
            return process.waitFor() == 0;
        }
        catch (IOException e)
        {
            throw e;
        }
    }



    public static void main(String[] args)
    {

    }

}
